package net.sf.oblatec.gibxm.effect;

import net.sf.oblatec.gibxm.song.InstrumentBank;
import net.sf.oblatec.gibxm.song.Note;
import net.sf.oblatec.gibxm.song.Pattern;

/**
 * Pattern wrapper that appends the effect channels after the parent
 * pattern's channels.
 *
 */
public class EffectPattern implements Pattern {
	/** Parent pattern to this. */
	private Pattern parent;
	
	private int parentChannelCount;
	
	private final EffectChannel[] effects;
	
	/** effect channel row counters */
	private final int[] channelRow;
	
	private final int effectChannelCount;
	
	private int totalChannelCount;
	
	
	/**
	 * setParent must be called before any other method. Until then the parent is null and both
	 * channel counts are zero.
	 */
	public EffectPattern(EffectChannel[] effects) {
		this.effects = effects;
		this.channelRow = new int[ effects.length ];
		this.effectChannelCount = effects.length;
	}//end constructor()
	
	
	/**
	 * Changing the parent does not reset the effect row counters.
	 */
	public void setParent(Pattern parent) {
		this.parent = parent;
		this.parentChannelCount = parent.getChannelCount();
		this.totalChannelCount =
			this.parentChannelCount +
			this.effectChannelCount;
	}//end setParent()
	
	
	public int getRowCount() {
		return (this.parent.getRowCount());
	}//end getRowCount()
	
	
	public int getChannelCount() {
		return (this.totalChannelCount);
	}//end getChannelCount()
	
	
	public void get_note(Note note, int row, int channelIndex) {
		if (channelIndex < this.parentChannelCount)
			this.parent.get_note(note, row, channelIndex);
		else if (channelIndex < this.totalChannelCount) {
			// Each effect channel keeps its own counter. It advances on every read whatever the
			// row argument, so reading the same cell twice returns the next row.
			int ch = channelIndex - this.parentChannelCount;
			this.effects[ch].getEffect(note,
				this.channelRow[ch]++);
		} else {
			// Channels past the total get an empty note.
			note.set( null );
		}//end else
	}//end get_note()
	
	
	public void setInstruments(InstrumentBank instruments) {
		this.parent.setInstruments( instruments );
	}//end setInstruments()
}//end class(EffectPattern)
