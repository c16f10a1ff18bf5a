package net.sf.oblatec.gibxm.song;

/**
 * A grid of notes, one column per channel.
 */
public interface Pattern {
	public int getRowCount();
	
	
	public int getChannelCount();
	
	
	/**
	 * Fill the given note with the one at the given row and channel.
	 */
	public void get_note(Note note, int row, int channel);
	
	
	/**
	 * Sets the bank that the notes' instrument numbers refer to.
	 */
	public void setInstruments(InstrumentBank instruments);
}//end interface
