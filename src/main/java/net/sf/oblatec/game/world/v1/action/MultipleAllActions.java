package net.sf.oblatec.game.world.v1.action;

import java.util.ArrayList;
import java.util.List;

import net.sf.oblatec.game.world.v1.Action;
import net.sf.oblatec.game.world.v1.Actor;

/**
 * Like chained actions, except every action gets performed during the same
 * call to perform(); completed actions are dropped, and the rest are
 * performed again on the next call.
 */
public class MultipleAllActions implements GroupedActionsAction
{
	private List<Action> actions = new ArrayList<Action>();
	
	
	public MultipleAllActions() { super(); }
	
	
	public MultipleAllActions(final Action[] actionArray) {
		for (final Action action : actionArray) {
			addAction(action);
		}
	}
	
	
	public boolean perform(final Actor target) {
		// Keeps only the actions that asked to persist, collecting them into a new list instead of
		// removing while iterating. [A done, B active] leaves [B]. An empty group returns false.
		final List<Action> next = new ArrayList<Action>();
		for (final Action act : actions) {
			if (act.perform(target)) {
				next.add(act);
			}
		}
		actions = next;
		return !actions.isEmpty();
	}
	
	
	public void addAction(final Action action) {
		actions.add(action);
	}
}
