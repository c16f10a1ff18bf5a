package net.sf.oblatec.gibxm.control;

/**
 * This controls volume settings
 */
public class SimpleVolumeControl implements VolumeControl {
	private int volume;
	
	
	public SimpleVolumeControl() {
		this( MAX );
	}//end constructor()
	
	
	/**
	 * The starting volume is not clipped; only setVolume clips.
	 */
	public SimpleVolumeControl(int startingVolume) {
		this.volume = startingVolume;
	}//end constructor()
	
	
	public int getVolume() {
		return (volume);
	}//end getVolume()
	
	
	public void setVolume(int vol) {
		this.volume = clip( vol );
	}//end setVolume()
	
	
	/**
	 * Clip the given volume value to within the range of 0-64.
	 *
	 * @param v
	 *	value to be clipped
	 * @return
	 *	Value from 0-64; basically v clipped within range of 0-64.
	 */
	public static final int clip(int v) {
		if (v < MIN)
			v = MIN;
		else if (v > MAX)
			v = MAX;
		
		return (v);
	}//end clip()
	
	
	/**
	 * Mix the given two volume values.  The volume settings MUST be
	 * clipped within range first.  This method does NOT do that!
	 * <p>
	 * This is an internal routine to mix proportions of out of 64.
	 * This represents a percentage of 64, hence the result is within
	 * the range of {0..64}, proportional to the levels given.
	 * @param v1
	 *      First value to multiply, pre-clipped to {0..64}.
	 * @param v2
	 *      Other value to multiply with {@code v1}, also pre-clipped.
	 */
	public static final int mix(int v1, int v2) {
		// Integer division rounds down: 32 and 32 give 16, and 63 and 1 give 0.
		return (v1 * v2 / MAX);
	}//end mix()
	
}//end class
