package net.sf.oblatec.eb5.v1;

/**
 * Fires events of one category through the {@link EventBus} that created it.
 */
public interface EventTrigger<T>
{
	/**
	 * The data goes to every matching listener as given, null included.
	 */
	void triggerEvent(String name, T data);
}
