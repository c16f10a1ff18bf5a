package net.sf.oblatec.games.mg.v3.gui;

import net.sf.oblatec.game.world.v1.World;
import net.sf.oblatec.game.world.v1.state.State;

/**
 * Creates a game {@link State} for a world.
 */
public interface StateFactory
{
	/**
	 * Builds the state for the given world from the data.
	 */
	State createState(World world, GameData data);
}
