package net.sf.oblatec.eb5.v1;

/**
 * Delivers triggered events to the listeners registered for them: for every
 * event, for a category, or for a category and an event name.  A Class
 * category stands for its {@link Class#getName()}.
 */
public interface EventBus
{
	/**
	 * The listener receives every event, whatever its category or name.
	 */
	void registerListener(EventListener listener);
	
	void registerListener(EventListener listener, String category);
	
	/**
	 * The listener receives only events that match both the category and the name.
	 */
	void registerListener(EventListener listener, String category,
			String name);
	
	/**
	 * The category is the class's getName(), so this is the same as registering that string.
	 */
	void registerListener(EventListener listener, Class<?> category);
	
	void registerListener(EventListener listener, Class<?> category,
			String name);
	
	/**
	 * Removes every registration of the listener.
	 */
	void removeListener(EventListener listener);
	
	/**
	 * @param source the object that fires the events
	 * @return a trigger firing events of the category.
	 */
	<T> EventTrigger<T> registerTrigger(Object source, String category);
}
