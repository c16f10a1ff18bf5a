package net.sf.oblatec.game.animation.v1.action;

import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;

/**
 * This localizes the 'decrement and wait' one-off invocation.
 */
public class CountdownAction implements Action {
	
	/** how long to wait. */
	private int timer;
	
	/**
	 * create a new countdown action for the number of ticks.
	 * @param timer the number of ticks to kill (only values greater than 
	 *   1 will do anything)
	 */
	public CountdownAction (int timer) {
		this.timer = timer;
	}
	

	
	

	/**
	 * {@inheritDoc}
	 */
	public boolean perform(Actor a) {
		// Pre-decrement: a timer of 3 returns true, true, false, finishing on the third call. A
		// timer of 1 or less finishes on the first call.
		boolean ret = (--timer > 0);
		return ret;
	}
	
	
	
	/**
	 * Retrieve current timer.
	 * @return current timer
	 */
	public int getTimer() {
		return timer;
	}
}
