package net.sf.oblatec.gibxm.song;

/**
 * A pattern held as five numbers a note: key, instrument number,
 * volume column, effect and effect parameter.
 */
public class DefaultPattern implements Pattern {
	private final int rows, channels;
	
	private final int[] data;
	
	private InstrumentBank instruments;
	
	
	public DefaultPattern(int rows, int channels) {
		this.rows = rows;
		this.channels = channels;
		// Five ints a note, row by row: with 4 channels, row 2 channel 1 starts at (2 * 4 + 1) * 5
		// = 45.
		this.data = new int[rows * channels * 5];
	}//end constructor()
	
	
	public int getRowCount() {
		return (this.rows);
	}//end getRowCount()
	
	
	public int getChannelCount() {
		return (this.channels);
	}//end getChannelCount()
	
	
	public void set_note(int row, int channel, int key, int instrument,
	int volumeColumn, int effect, int effectParam) {
		// No range check here; a channel past the count lands in the next row, so callers keep row
		// and channel in range.
		int i = (row * this.channels + channel) * 5;
		this.data[i] = key;
		this.data[i + 1] = instrument;
		this.data[i + 2] = volumeColumn;
		this.data[i + 3] = effect;
		this.data[i + 4] = effectParam;
	}//end set_note()
	
	
	public void get_note(Note note, int row, int channel) {
		// Reads out of range give an empty note rather than throwing.
		if (row < 0 || row >= this.rows || channel < 0 ||
		    channel >= this.channels) {
			note.set(null);
			return;
		}//end if
		int i = (row * this.channels + channel) * 5;
		note.key = this.data[i];
		// The instrument stays null until setInstruments has been called.
		note.inst = (this.instruments == null) ? null :
			this.instruments.get(this.data[i + 1]);
		note.volumeColumn = this.data[i + 2];
		note.effect = this.data[i + 3];
		note.effectParam = this.data[i + 4];
	}//end get_note()
	
	
	public void setInstruments(InstrumentBank instruments) {
		this.instruments = instruments;
	}//end setInstruments()
}//end class
