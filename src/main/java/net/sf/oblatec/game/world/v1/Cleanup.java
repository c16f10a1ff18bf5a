package net.sf.oblatec.game.world.v1;

/**
 * Cleanup tasks can occur on an Actor or a World when an Actor is removed from
 * the World the Actor is in.  Typically Cleanup's will clean off menus and any
 * other junk put on a {@link World} for the Actor's sake.
 */
public interface Cleanup
{
	/**
	 * Called with the Actor that is being removed from its World.
	 */
	void cleanup(Actor actor);
}
