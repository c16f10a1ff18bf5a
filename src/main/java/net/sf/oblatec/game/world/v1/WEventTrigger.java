package net.sf.oblatec.game.world.v1;

/**
 * Fire an event.
 */
public interface WEventTrigger<T> {

	/**
	 * Fire the event.
	 * @param on_actor is the actor that triggers the event.
	 * @param name is the name of the event
	 * @param data is the data attached to the event
	 */
	void trigger(Actor on_actor, String name, T data);
}
