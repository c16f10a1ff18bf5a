package net.sf.oblatec.game.world.v1;

/**
 * One fired event, carrying the actor that fired it, a name, a category and attached data.
 */
public interface WEvent
{
	/**
	 * @return The Actor firing the event.
	 */
	Actor getActor();
	
	/**
	 * @return The name of this event.
	 */
	String getName();
	
	/**
	 * @return The category of this event.
	 */
	String getCategory();
	
	/**
	 * Get the attached data's object.
	 */
	Object getData();
	
	/**
	 * Get the attached data's object as the given type.
	 * ex: <tt>ImmediateBleedEvent bld = evt.getData(ImmediateBleedEvent.class);</tt>
	 */
	<T> T getData(Class<T> type);
}
