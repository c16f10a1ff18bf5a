package net.sf.oblatec.gibxm.event;

import java.util.EventListener;

/**
 * Told of each tick of sound once it has been mixed.
 */
public interface TickMixedListener extends EventListener {
	/**
	 * Runs on the firing thread; the fire call returns only after every listener has.
	 */
	public void tickMixed(TickMixedEvent event);
}//end interface
