package net.sf.oblatec.game.animation.v1;

import java.util.Collection;

import net.sf.oblatec.game.input.v1.InputRegistry;

/**
 * The world that holds the {@link Actor}s.  {@link ActorRenderer}s handle 
 * the actual display of each {@link Actor}.
 */
public interface World {
	
	
	/**
	 * Tick the world; this steps (refreshes) all actors once.
	 */
	public void tick ();
	
	
	/**
	 * Remove a previously added Actor.
	 * @param a the actor to remove
	 * @return <code>boolean</code> if this actor was found and removed.
	 */
	public boolean removeActor (Actor a);
	
	/**
	 * Add a {@link Actor} to the world.  The behavior is undefined if already
	 * added.
	 * @param a the actor to add
	 */
	public void addActor (Actor a);
	
	
	/**
	 * Determine if an actor has been added to this world.
	 * @param wa the actor to test
	 * @return <code>boolean</code> if this actor has already been added.
	 */
	public boolean hasActor (Actor wa);
	
	
	/**
	 * Return the Actors that are in the world.
	 * @return the list of actors
	 */
	public Collection<Actor> getActors ();
	
	
	/**
	 * Add a global cleanup listener.  This allows {@link ActorRenderer}s to 
	 * be declared as a {@link Cleanup} object if they need cleaning up.
	 * @param c the Actor to handle a cleaning up event.
	 */
	public void addGlobalCleanupListener (Cleanup c);
	
	
	/**
	 * Remove a global cleanup listener.  See 
	 * {@link #addGlobalCleanupListener(Cleanup)}.
	 * @param c the Actor to handle a cleaning up event.
	 */
	public void removeGlobalCleanupListener (Cleanup c);
	
	
	
	/**
	 * Retrieve the input registry for this class.
	 * @return the non-<code>null</code> input registry.
	 */
	public InputRegistry getInputRegistry ();
}
