package net.sf.oblatec.gibxm.event;

import java.util.EventObject;

/**
 * A tick of sound has been mixed.
 */
public class TickMixedEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept as passed, not copied, so later writes by the caller show through; copyBuffer takes a
	 * snapshot.
	 */
	private final int[] samples;
	
	private final int length, sampleRate;
	
	
	/**
	 * @param samples
	 *	the tick's samples, mono, in 16-bit range; the first
	 *	length of them are the tick's
	 */
	public TickMixedEvent(Object source, int[] samples, int length,
	int sampleRate) {
		super(source);
		this.samples = samples;
		this.length = length;
		this.sampleRate = sampleRate;
	}//end constructor()
	
	
	/**
	 * A copy of the samples just mixed for this tick, one a frame
	 * (left and right averaged), from -32768 to 32767.
	 */
	public int[] copyBuffer() {
		// Only the first length samples belong to this tick; the array may be longer.
		int[] ret = new int[this.length];
		System.arraycopy(this.samples, 0, ret, 0, this.length);
		return (ret);
	}//end copyBuffer()
	
	
	public int getSampleRate() {
		return (this.sampleRate);
	}//end getSampleRate()
}//end class
