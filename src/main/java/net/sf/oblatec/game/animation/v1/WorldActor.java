package net.sf.oblatec.game.animation.v1;

import java.awt.Graphics2D;

/**
 * This represents an object that will be rendered and acted upon in the 
 * world.  This represents the rules, actions, position, etc., while 
 * {@link ActorRenderer} provides how this object will be displayed in 
 * the world.
 */
public abstract class WorldActor {
	
	/** the world this {@link WorldActor} resides in. */
	private final World w;
	
	

	/**
	 * create a new {@link WorldActor} set in a certain {@link World}.
	 * @param w the world to set this actor in.  It is not tied to the 
	 *   world until {@link #setWorld(Actor)} has been invoked.
	 */
	protected WorldActor (World w) {
		// Only stored here; no actor is tied to this world until setWorld is called for it.
		this.w = w;
	}
	
	
	
	/**
	 * Set the {@link Actor}'s {@link World} instance, so that the 
	 * {@link Actor#getWorld()} will return a non-<code>null</code> value.
	 * Since many methods interact with the world (such as adding more 
	 * {@link Actor}s), we delay initializing the {@link Actor} to have 
	 * a {@link World} until it is really present.
	 * <p />
	 * The default implementation simply invokes 
	 * {@link Actor#addToWorld(World)}.  Implementations may need to 
	 * invoke {@link #setWorld(Actor)} first, then setup internal 
	 * variables.
	 * @param a the actor that is being added to the world.
	 */
	public void setWorld (Actor a) {
		// An actor that already reports a world makes this throw, so the same actor is never
		// attached twice.
		if (a.getWorld() != null)
			throw new IllegalStateException("actor " + a + " already in world");
		// Always the world given to the constructor; every actor passed in joins that same world,
		// whatever it was created for.
		a.addToWorld(this.w);
	}
	
	
	/**
	 * Tick one cycle for the specified actor.  The world will invoke this, 
	 * and will delegate it to this {@link Actor}'s {@link Actor#tick()} 
	 * method.
	 */
	public void tick (Actor a) {
		// Each of these hooks only forwards to the actor, so subclasses can wrap it with extra
		// work.
		a.tick();
	}
	
	
	/**
	 * Method invoked when the {@link WorldActor} is removed from the 
	 * {@link World}.
	 */
	public void onRemoval (Actor a) {
		a.onRemoval();
	}
	
	
	
	/**
	 * Render the {@link WorldActor} on the {@link Graphics2D} surface.  Only 
	 * invoked if the Actor is within the {@link World}'s viewable screen.
	 * By default, it invokes the {@link Actor}'s {@link Actor#render(Graphics2D)} 
	 * method.
	 * @param g the graphics instance to paint with
	 */
	public void render (Actor a, Graphics2D g) {
		a.render(g);
	}
	
}
