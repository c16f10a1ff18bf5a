package net.sf.oblatec.gibxm.control;

/**
 * This defines a class that simply controls a volume setting.
 * The volume is in the scale of 0-64.
 */
public interface VolumeControl {
	/**
	 * Bounds of the 0-64 scale; 64 is the same value as the 0x40 full volume used elsewhere.
	 */
	public static final int MAX = 64;
	public static final int MIN = 0;
	
	public int getVolume();
	
	
	public void setVolume(int volume);
}//end interface
