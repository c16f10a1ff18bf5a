package net.sf.oblatec.game.world.v1.action;

import java.util.ArrayList;
import java.util.List;

import net.sf.oblatec.game.world.v1.Action;
import net.sf.oblatec.game.world.v1.Actor;

/**
 * Performs the chained actions in order within a single call to perform(),
 * moving on to the next one as soon as one completes, and stopping at the
 * first action that is still active.
 */
public class ImmediateChainedAction implements GroupedActionsAction
{
	private List<Action> actions = new ArrayList<Action>();
	
	
	public ImmediateChainedAction() { super(); }
	
	
	public ImmediateChainedAction(final Action[] actionArray) {
		for (final Action action : actionArray) {
			addAction(action);
		}
	}
	
	
	public boolean perform(final Actor target) {
		boolean stop = false;
		// Each finished head is removed before the next is tried. With [A done, B active], one
		// call runs A, then B, and leaves [B]. An empty chain returns false at once.
		while (!stop && !actions.isEmpty()) {
			stop = actions.get(0).perform(target);
			if (!stop) {
				actions.remove(0);
			}
		}
		return stop || !actions.isEmpty();
	}
	
	
	public Action getNextAction() {
		if (!actions.isEmpty()) {
			return actions.get(0);
		}
		return null;
	}
	
	
	public void addAction(final Action action) {
		actions.add(action);
	}
}
