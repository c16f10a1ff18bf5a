package net.sf.oblatec.game.animation.v1.action;

import java.awt.event.MouseEvent;

import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.input.v1.MouseAction;

/**
 * This is a bridge between a {@link MouseAction} and an {@link Action}.  
 * It is installed as a {@link MouseAction}, and becomes able to quit when 
 * a {@link MouseEvent} occurs.  It then can not be invoked more than once.
 */
public class MouseActionAction implements MouseAction, Action {
	
	

	/** is this mouse action pending? */
	private boolean pending = true;
	
	
	/**
	 * create a new mouse action action.
	 */
	public MouseActionAction () {
	    // do nothing
	}
	
	

	/**
	 * {@inheritDoc}
	 */
	public void perform(Actor a, MouseEvent event) {
		// One event is enough, and nothing sets pending back to true, so this cannot be re-armed.
		pending = false;
	}
	
	

	/**
	 * {@inheritDoc}
	 */
	public boolean perform(Actor a) {
		// Stays active every tick until a mouse event arrives, then reports done on the next
		// perform.
		return pending;
	}
}
