/*
 * Callback registered with a WEventQueue, given an Actor and the fired WEvent.
 */
package net.sf.oblatec.game.world.v1;

public interface WListener
{
	void eventFired(Actor requester, WEvent event);
}
