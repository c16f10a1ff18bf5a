package net.sf.oblatec.game.animation.v1.action;

import java.util.LinkedList;
import java.util.List;

import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;

/**
 * Kick off one after another, immediately so that multiple Actions can be 
 * executed per game tick.
 */
public class ImmediateChainedAction implements Action {

	private List<Action> actions = new LinkedList<Action>();
	
	

	
	/**
	 * create a new empty chained action.  These can only be added by 
	 * {@link #addAction(Action)}.
	 */
	public ImmediateChainedAction () {
		// nothing
	}

	
	
	/**
	 * create a new chained action with a given array of what to chain
	 * together.
	 * @param aL which actions to play one after another
	 */
	public ImmediateChainedAction (Action[] aL) {
		for (Action a : aL) {
			addAction(a);
		}
	}
	
	
	
	
	
	/**
	 * {@inheritDoc}
	 */
	public boolean perform(Actor a) {
		
		// process immediately
		boolean stop = false;

		// The loop ends at the first action still running or when the list empties. An empty chain
		// reports done at once.
		while (!stop  &&  !actions.isEmpty()) {
			// perform the first action
			Action act = actions.get(0);
			// Here stop holds the head's "still active" result. Finished actions are dropped and
			// the next runs in the same tick, so a row of one-tick actions such as
			// RemoveSelfAction all complete in one call.
			stop = act.perform(a);
			if (!stop)
				actions.remove(0);
		}
		
		// if we have something to do, this action has something to do
		return stop  ||  !actions.isEmpty();
	}
	
	
	
	/**
	 * Retrieve the next {@link Action} that needs to be performed, or 
	 * <code>null</code> if there are no more.
	 */
	public Action getNextAction () {
		if (!actions.isEmpty())
			return actions.get(0);
		return null;
	}
	
	
	
	/**
	 * append this action to the end of the list
	 * @param act the action to run after the previous (if any) actions
	 */
	public void addAction (Action act) {
		actions.add(act);
	}
}
