package net.sf.oblatec.game.world.v1.state;

/**
 * A {@link State} driven only by the actions added to it.
 */
public class ClassicState extends State
{
	/**
	 * Adds nothing to State. The name goes to the Actor.
	 */
	public ClassicState(final String name) {
		super(name);
	}
}
