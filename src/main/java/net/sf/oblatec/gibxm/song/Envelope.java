package net.sf.oblatec.gibxm.song;

/**
 * A volume or panning envelope: points of (tick, value 0-64), with an
 * optional sustain point and loop.
 */
public class Envelope {
	public boolean enabled, sustain, looped;
	
	public int sustainPoint, loopStartPoint, loopEndPoint;
	
	/**
	 * A single point at tick 0 with value 0 until a loader fills them in.
	 */
	public int[] ticks = { 0 };
	
	public int[] values = { 0 };
	
	
	/**
	 * The value at the given tick, interpolated between the points; the
	 * last point's value past the end.
	 */
	public int getValue(int tick) {
		int i = 0;
		// Stops at the last point whose tick is not after the given one.
		while (i < this.ticks.length - 1 && tick >= this.ticks[i + 1])
			i++;
		// Before the first point or from the last one on, that point's value is held.
		if (i >= this.ticks.length - 1 || tick <= this.ticks[i])
			return (this.values[i]);
		int dt = this.ticks[i + 1] - this.ticks[i];
		// Integer interpolation: points (0, 64) and (10, 0) give 32 at tick 5.
		return (this.values[i] + (this.values[i + 1] - this.values[i]) *
			(tick - this.ticks[i]) / dt);
	}//end getValue()
	
	
	/**
	 * The tick after the given one: held at the sustain point while the
	 * key is down, back to the loop start at the loop end.
	 */
	public int nextTick(int tick, boolean keyOn) {
		// Stays on the sustain point's tick while the key is down.
		if (keyOn && this.sustain && this.sustainPoint < this.ticks.length &&
		    tick == this.ticks[this.sustainPoint])
			return (tick);
		tick++;
		// Reaching the loop end's tick jumps back to the loop start's tick.
		if (this.looped && this.loopEndPoint < this.ticks.length &&
		    tick >= this.ticks[this.loopEndPoint])
			tick = this.ticks[this.loopStartPoint];
		return (tick);
	}//end nextTick()
}//end class
