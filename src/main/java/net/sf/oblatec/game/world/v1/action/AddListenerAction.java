package net.sf.oblatec.game.world.v1.action;

import net.sf.oblatec.game.world.v1.Action;
import net.sf.oblatec.game.world.v1.Actor;
import net.sf.oblatec.game.world.v1.WListener;

/**
 * Allow dynamic registation of listeners to the world from an {@link Action}.
 */
public class AddListenerAction implements Action
{
	private final Actor actor;
	private final WListener listener;
	private final String category;
	private final String name;
	
	
	/**
	 * @param thatActor will be the actor to whom the listener is added.
	 * It may be <code>null</code>, in which case the listener is registered
	 * with the Actor the action is performed on.
	 */
	public AddListenerAction(final Actor thatActor,
			final WListener listener,
			final String category, final String name)
	{
		this.actor = thatActor;
		this.listener = listener;
		this.category = category;
		this.name = name;
	}
	
	
	/**
	 * Completes on the first call. When no actor was fixed it falls back to the actor being
	 * performed on. It registers once and returns false, so it never repeats.
	 */
	public boolean perform(final Actor target) {
		Actor act = actor;
		if (act == null) {
			act = target;
		}
		act.registerListener(listener, category, name);
		return false;
	}
}
