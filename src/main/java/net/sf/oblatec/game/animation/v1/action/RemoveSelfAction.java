package net.sf.oblatec.game.animation.v1.action;

import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.World;

/**
 * This removes a particular actor from the {@link World}.  It is 
 * an action that can be added to an {@link ImmediateChainedAction}
 */
public class RemoveSelfAction implements Action {
	
    
    /**
     * create
     */
    public RemoveSelfAction () {
        // do nothing
    }
    
    


    /**
     * {@inheritDoc}
     */
	public boolean perform(Actor a) {
		World w = a.getWorld();
		// The actor must have a world; a null world throws NullPointerException. Returning false
		// means this action runs only once.
		w.removeActor(a);
		return false;
	}

}
