package net.sf.oblatec.game.animation.v1.action;

import java.util.ArrayList;
import java.util.List;

import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;

/**
 * Kick off all in parallel, continue so long as any remain true.  This will 
 * terminate when <b>all</b> of the actions have returned <code>false</code>.
 * Actions that return <code>false</code> are no longer called.
 * <p />
 * There is no guarantee of the ordering of perform()s between the different 
 * Actions.  That is to say, depending on the implementation, the Action 
 * with the minomal initial array index may not be the Action to perform first.
 */
public class MultipleAllActions implements Action {

	private List<Action> actions = new ArrayList<Action>();
	
	

	
	/**
	 * create a new empty parallel action.  Actions can only be added by 
	 * {@link #addAction(Action)}.
	 */
	public MultipleAllActions () {
		// nothing
	}

	
	
	/**
	 * create a new parallel action with a given array of what to kick off
	 * @param aL which actions to kick off
	 */
	public MultipleAllActions (Action[] aL) {
		for (Action a : aL) {
			addAction(a);
		}
	}
	
	
	
	

	
	/**
	 * {@inheritDoc}
	 */
	public boolean perform(Actor a) {

		// this goes down the list, performing each
		List<Action> next = new ArrayList<Action>();
		// Every live action runs once per tick, in list order. Those returning false are left out
		// of the next list and never called again.
		for (Action act : this.actions) {
			boolean ret = act.perform(a);
			if (ret)
				next.add(act);
		}
		
		// Building a new list instead of removing inside the loop avoids a
		// ConcurrentModificationException. An empty set of actions reports done on the first call.
		this.actions = next;
		
		// if we have something to do, this action has something to do
		return !actions.isEmpty();
	}
	
	
	
	/**
	 * append this action to the end of the list
	 * @param act the action to run after the previous (if any) actions
	 */
	public void addAction (Action act) {
		actions.add(act);
	}
}
