package net.sf.oblatec.eb5.v1;

/**
 * Receives the {@link Event}s of the {@link EventBus} it is registered with.
 */
public interface EventListener
{
	/**
	 * DefaultEventBus calls this on the firing thread, so a slow listener holds up the trigger.
	 */
	void eventFired(Event event);
}
