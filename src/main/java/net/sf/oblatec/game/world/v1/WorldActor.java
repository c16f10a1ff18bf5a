package net.sf.oblatec.game.world.v1;

import java.awt.Graphics2D;

/**
 * Handles world-driven affects on Actors.  In contrast, an "Actor" is one
 * item in the world.
 */
public abstract class WorldActor
{
	private final World w;
	
	
	protected WorldActor(final World world) {
		this.w = world;
	}
	
	
	/**
	 * Throws if the actor already reports any world, including this one, so attaching twice fails
	 * instead of adding again.
	 */
	public void setWorld(final Actor actor) {
		if (actor.getWorld() != null) {
			throw new IllegalStateException("actor "+actor+" already in world");
		}
		actor.addToWorld(w);
	}
	
	
	public void tick(final Actor actor) {
		actor.tick();
	}
	
	
	public void onRemoval(final Actor actor) {
		actor.onRemoval();
	}
	
	
	public void render(final Actor actor, Graphics2D g) {
		actor.render(g);
	}
}
