package net.sf.oblatec.game.world.v1.action;

import net.sf.oblatec.game.world.v1.Action;

/**
 * Categorization of actions that group other actions.
 */
public interface GroupedActionsAction extends Action
{
	/**
	 * Appends to the group; both implementations here run added actions in insertion order.
	 */
	void addAction(final Action action);
}
