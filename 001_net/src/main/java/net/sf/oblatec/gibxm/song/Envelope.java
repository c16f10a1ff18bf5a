package net.sf.oblatec.gibxm.song;

/**
 * A volume or panning envelope: points of (tick, value 0-64), with an
 * optional sustain point and loop.
 */
public class Envelope {
	public boolean enabled, sustain, looped;
	
	public int sustainPoint, loopStartPoint, loopEndPoint;
	
	public int[] ticks = { 0 };
	
	public int[] values = { 0 };
}//end class
