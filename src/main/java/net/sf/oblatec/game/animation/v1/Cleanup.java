package net.sf.oblatec.game.animation.v1;

/**
 * This provides the ability to perform actions when a particular object 
 * is removed from the {@link World}.
 */
public interface Cleanup {

	/**
	 * Method invoked when the actor leaves the world.
	 * @param a the actor leaving the world
	 */
	public void cleanup (Actor a);

}
