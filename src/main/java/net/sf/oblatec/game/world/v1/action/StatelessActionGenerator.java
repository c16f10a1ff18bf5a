package net.sf.oblatec.game.world.v1.action;

import net.sf.oblatec.game.world.v1.Action;

/**
 * Basic 1-to-1 implementation that absolutely needs not keep any state in order
 * to be valid.
 */
public class StatelessActionGenerator implements ActionGenerator
{
	private final Action action;
	
	
	public StatelessActionGenerator(final Action action) {
		if (action == null) {
			throw new IllegalArgumentException("null action");
		}
		this.action = action;
	}
	
	
	/**
	 * Hands out the same instance on every call, so the action must keep no per-use state.
	 */
	public Action createAction() {
		return action;
	}
}
