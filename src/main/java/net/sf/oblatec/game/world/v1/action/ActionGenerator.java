package net.sf.oblatec.game.world.v1.action;

import net.sf.oblatec.game.world.v1.Action;

/**
 * A thing that creates {@link Action}s.
 */
public interface ActionGenerator
{
	/**
	 * Returns an Action to queue; an implementation may return the same instance every time.
	 */
	Action createAction();
}
