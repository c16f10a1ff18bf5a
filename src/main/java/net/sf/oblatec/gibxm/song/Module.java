package net.sf.oblatec.gibxm.song;

/**
 * A song: its patterns, the order they play in, its instruments and the
 * traits of the format it was read from.
 */
public interface Module {
	public String getTitle();
	
	
	/** true for FastTracker 2 linear frequency tables. */
	public boolean getLinearPeriods();
	
	
	/** true when volume slides also act on the first tick of a row (S3M). */
	public boolean getFastVolumeSlides();
	
	
	/** true for the Amiga PAL clock (MOD), false for NTSC. */
	public boolean getPal();
	
	
	/** Mixing gain of each channel, fixed point with 1&lt;&lt;15 as unity. */
	public int getChannelGain();
	
	
	/** Volume of the given channel, 0-64. */
	public int getChannelVolume(int channelIndex);
	
	
	public int getDefaultSpeed();
	
	
	public int getDefaultTempo();
	
	
	public int getRestartSequenceIndex();
	
	
	/** Initial panning of a channel, 0 (left) to 255 (right). */
	public int get_initial_panning(int channel);
	
	
	public int get_num_channels();
	
	
	/**
	 * Instruments are numbered 1 to this count; number 0 means none.
	 */
	public int get_num_instruments();
	
	
	public int get_num_patterns();
	
	
	/**
	 * Sequence positions run from 0 to this length minus 1.
	 */
	public int get_sequence_length();
	
	
	/** The pattern played at the given sequence position, or null. */
	public Pattern get_pattern_from_sequence(int sequence_index);
	
	
	/**
	 * By pattern number, not by position in the play order.
	 */
	public Pattern get_pattern(int pattern_index);
	
	
	/** Instrument by its number, 1 being the first. */
	public Instrument get_instrument(int instrument_index);
	
	
	/**
	 * Holds the same instruments that get_instrument looks up by number.
	 */
	public InstrumentBank getInstrumentBank();
}//end interface
