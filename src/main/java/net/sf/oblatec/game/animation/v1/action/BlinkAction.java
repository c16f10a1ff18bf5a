package net.sf.oblatec.game.animation.v1.action;

import java.awt.Color;

import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.renderer.ColorMixer;

/**
 * This does an on/off blink of the coloring.
 */
public class BlinkAction implements Action, ColorMixer {

	/** the color to use when we're turned on. */
	private final Color onC;
	
	/** the number of ticks when we're on. */
	private final int onInterval;
	/** the number of ticks when we're off. */
	private final int offInterval;
	
	/** the number of times to blink. */
	private int blinkCount;
	
	/** how many ticks remain in the current state. */
	private int intervalRemaining;
	
	/** if we're currently on. */
	private volatile boolean isOn;
	
	
	/**
	 * create a new blink action.  This starts off, and if 
	 * <code>onInterval == offInterval</code>, then you get a symmetric blinking.
	 * @param onC when on, this is what the color is.
	 * @param onInterval how long we stay on (in ticks)
	 * @param offInterval how long we stay off (in ticks)
	 * @param blinkCount how many times it turns on and off.
	 */
	public BlinkAction (Color onC, int onInterval, int offInterval, 
			int blinkCount) {

		this.onC = onC;
		this.onInterval = onInterval;
		this.offInterval = offInterval;
		this.blinkCount = blinkCount;
		// Starts off, so the first turn-on comes after offInterval ticks. With off=3 and on=2:
		// ticks 1-2 off, tick 3 turns on, tick 5 turns off.
		this.intervalRemaining = offInterval;
	}
	
	
	

	
	/**
	 * {@inheritDoc}
	 */
	public boolean perform(Actor a) {
		// Decrement comes before the test, so an interval of 0 or 1 both flip on the next tick.
		intervalRemaining--;
		if (intervalRemaining <= 0) {
			if (isOn) {
				// The count drops only as an on phase ends, so one blink is a full on-then-off
				// cycle. A starting count of 0 or less ends on the first call.
				blinkCount--;
				isOn = false;
				intervalRemaining = offInterval;
			} else {
				isOn = true;
				intervalRemaining = onInterval;
			}
		}
		
		// if we're down to zero count, finish
		return blinkCount > 0;
	}

	
	
	
	/**
	 * {@inheritDoc}
	 */
	public Color mixColor(Color c) {
		
		if (isOn)
			return onC;
		return c;
	}
}
