package net.sf.oblatec.gibxm.effect;

import net.sf.oblatec.gibxm.song.Note;

/**
 * Supplies the note to be played on an effect channel for a given row.
 */
public interface EffectChannel {
	/**
	 * The row is this channel's own call count, starting at 0, not the parent pattern's row.
	 */
	public void getEffect(Note note, int row);
}//end interface
