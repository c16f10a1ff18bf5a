package net.sf.oblatec.game.world.v1.state;

import net.sf.oblatec.game.world.v1.Actor;

/**
 * A state of a game: an {@link Actor} put into the world, whose actions
 * build the scene of the state.
 */
public abstract class State extends Actor
{
	/**
	 * Protected, so a state is only ever built as a subclass.
	 */
	protected State(final String name) {
		super(name);
	}
}
