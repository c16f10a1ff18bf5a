package net.sf.oblatec.game.world.v1;

import java.util.Collection;

/**
 * An AI World interface.
 * Essentially dividing World interactions into either
 * world-logic controlling {@link WorldActor} interface,
 * or {@link Actor}-driven stuff.
 */
public interface World
{
	/**
	 * Perform a processing iteration for all objects in this world.
	 */
	void tick();
	
	/**
	 * Remove the Actor from the world.
	 * @return whether it was even there at all.
	 */
	boolean removeActor(final Actor actor);
	
	/**
	 * Add a new Actor to the world.
	 */
	void addActor(final Actor actor);
	
	/**
	 * Membership test matching removeActor's return value: true while the Actor has been added and
	 * not yet removed. WorldActor.setWorld attaches an Actor and refuses one whose getWorld is
	 * already non-null.
	 */
	boolean hasActor(final Actor actor);
	
	/**
	 * @return collection of all Actors in the world.
	 */
	Collection<Actor> getActors();
	
	/**
	 * Add a cleanup that will get executed upon any actor's removal
	 * from the world.
	 */
	void addGlobalCleanupListener(final Cleanup cleanup);
	
	/**
	 * Stop the list from having that (supposedly added) cleanup done anymore.
	 */
	void removeGlobalCleanupListener(final Cleanup cleanup);
	
	
	/**
	 * @return some queue that can be used to add and fire events.
	 */
	public abstract WEventQueue getEventQueue();
	
	
	/**
	 * @param ofa is the Error handling action to be performed.
	 */
	public void setOnErrorAction(final OnErrorAction ofa);
	
	/**
	 * A problem was found.
	 */
	public void errorFound(Throwable t);
}
