package net.sf.oblatec.game.animation.v1.action;

import java.util.ArrayList;
import java.util.List;

import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;

/**
 * Kick off all in parallel, and stop when any of them has finished.  
 * This will continue only so long as <b>all</b> of the actions return 
 * <code>true</code>.
 * <p />
 * There is no guarantee of the ordering of perform()s between the different 
 * Actions.  That is to say, depending on the implementation, the Action 
 * with the minomal initial array index may not be the Action to perform first.
 */
public class MultipleAnyActions implements Action {

	/**
	 * ArrayList keeps insertion order, and perform visits the actions in that order.
	 */
	private List<Action> actions = new ArrayList<Action>();
	
	

	
	/**
	 * create a new empty parallel action.  Actions can only be added by 
	 * {@link #addAction(Action)}.
	 */
	public MultipleAnyActions () {
		// nothing
	}

	
	
	/**
	 * create a new parallel action with a given array of what to kick off
	 * @param aL which actions to kick off
	 */
	public MultipleAnyActions (Action[] aL) {
		for (Action a : aL) {
			addAction(a);
		}
	}
	
	
	
	

	
	/**
	 * {@inheritDoc}
	 */
	public boolean perform(Actor a) {

		// this goes down the list, checking all of them
		boolean noneFinished = true;
		// Every action is performed each tick, even after one has reported finished, so all get
		// the same number of performs. With no actions this returns true every tick and never
		// finishes.
		for (Action act : this.actions) {
			boolean ret = act.perform(a);
			if (!ret)
				noneFinished = false;
		}
		
		
		// keep going only while no action has finished
		return noneFinished;
	}
	
	
	
	/**
	 * append this action to the end of the list
	 * @param act the action to run after the previous (if any) actions
	 */
	public void addAction (Action act) {
		actions.add(act);
	}
}
