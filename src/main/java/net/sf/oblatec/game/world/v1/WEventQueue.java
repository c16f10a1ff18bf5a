package net.sf.oblatec.game.world.v1;

public interface WEventQueue {

	/**
	 * @see Actor#registerTrigger(Class)
	 * @param requester
	 * @param category
	 * @return an {@link WEventTrigger}
	 */
	public abstract <T> WEventTrigger<T> registerTrigger(Actor requester,
		Class<?> category);

	/**
	 * @see Actor#registerTrigger(String)
	 * @param requester
	 * @param category
	 * @return an {@link WEventTrigger}
	 */
	public abstract <T> WEventTrigger<T> registerTrigger(Actor requester,
		String category);

	/**
	 * @see Actor#removeTrigger(WEventTrigger)
	 * @param trigger
	 */
	public abstract <T> void removeTrigger(WEventTrigger<T> trigger);

	/**
	 * @param requester
	 * @param listener
	 */
	public abstract void registerListener(Actor requester, WListener listener);

	/**
	 * @param requester
	 * @param listener
	 * @param category
	 */
	public abstract void registerListener(Actor requester, WListener listener,
		String category);

	/**
	 * @see Actor#registerListener(WListener, String, String)
	 * @param listener
	 * @param category
	 * @param eventName
	 */
	public abstract void registerListener(Actor requester,
		WListener listener, String category, String eventName);

	/**
	 * @see Actor#registerListener(WListener, Class)
	 * @param listener
	 * @param category is the Class of the given event name
	 */
	public abstract void registerListener(Actor requester,
		WListener listener, Class<?> category);

	/**
	 * @see Actor#registerListener(WListener, Class, String)
	 * @param listener
	 * @param category is the Class of the given event name
	 * @param eventName
	 */
	public abstract void registerListener(Actor requester,
		WListener listener, Class<?> category, String eventName);

	/**
	 * Remove the listener.
	 * @see Actor#removeListener(WListener)
	 * @param listener
	 */
	public abstract void removeListener(WListener listener);

	/**
	 * Remove the listeners of this actor that match the category and
	 * event name.
	 * @param requester
	 * @param category
	 * @param eventName
	 */
	public abstract void removeListenersLike(Actor requester,
		String category, String eventName);

}
