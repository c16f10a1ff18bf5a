package net.sf.oblatec.eb5.v1;

/**
 * An event fired through an {@link EventBus}.
 */
public interface Event
{
	/**
	 * @return the category of the trigger that fired the event.
	 */
	String getCategory();
	
	/**
	 * @return the name of this event.
	 */
	String getName();
	
	/**
	 * @return the attached data.
	 */
	Object getData();
	
	/**
	 * @return the attached data, cast to the given type.
	 */
	<T> T getData(Class<T> type);
}
