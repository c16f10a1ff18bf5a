package net.sf.oblatec.gibxm.song;

/**
 * Sample data, 16-bit signed, and how it is tuned and looped.
 */
public class Sample {
	/**
	 * Starts empty rather than null, so a sample given no data has length 0.
	 */
	public short[] data = new short[0];
	
	/** Loop start and length in samples; no loop when the length is 0. */
	public int loopStart, loopLength;
	
	public boolean pingPong;
	
	/** Default volume, 0-64. */
	public int volume;
	
	/** Panning 0-255 set on each new note, or -1 to keep the channel's. */
	public int panning = -1;
	
	/** Semitones from C-4 at 8363Hz (key 49). */
	public int relativeNote;
	
	/** Fine tune in 1/128 semitones, -128 to 127. */
	public int fineTune;
}//end class
