package net.sf.oblatec.game.animation.v1;

/**
 * This define actions that are invoked each tick.
 */
public interface Action {
	/**
	 * Perform the action.  A side effect of the action should be to 
	 * move the Actor.  That is, the actor's position may change by this 
	 * action.
	 * @param a the actor this action is acting on
	 * @return a boolean signalling if this action is still active; 
	 *   <code>false</code> means it is complete, and should be removed 
	 *   from the {@link Actor}s list of actions.
	 */
	public boolean perform(Actor a);
	
	
}
