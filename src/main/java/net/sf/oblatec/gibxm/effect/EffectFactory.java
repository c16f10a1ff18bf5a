/*
 * Fills a caller-supplied Note in place, either as a silent entry or as a sounding key, instrument
 * and volume.
 */
package net.sf.oblatec.gibxm.effect;

import net.sf.oblatec.gibxm.song.Instrument;
import net.sf.oblatec.gibxm.song.Note;

public class EffectFactory {
	public static void createSilence(Note note) {
		note.key = 0;
		note.inst = null;
		note.effect = 0;
		note.effectParam = 0;
		note.volumeColumn = 0x10;
	}//end createSilence()
	
	
	public static void createSound(Note note, Instrument inst, int key,
	int volume) {
		// Clamps the volume into 0..0x40, so -5 becomes 0 and 100 becomes 0x40.
		if (volume < 0)
			volume = 0;
		else if (volume > 0x40)
			volume = 0x40;
		
		note.set(key, inst, volume, 0, 0);
	}//end createSound()
}//end class
