package net.sf.oblatec.game.input.v1;

import java.awt.event.MouseEvent;

import net.sf.oblatec.game.animation.v1.Actor;

/**
 * Something to do when a mouse event reaches an {@link Actor}.  Registered 
 * with the {@link MouseMapper}; invoked on the world's tick thread.
 */
public interface MouseAction {
	
	/**
	 * Perform the action.
	 * @param a the actor the listener was registered for
	 * @param event the mouse event, its point in world coordinates
	 */
	public void perform (Actor a, MouseEvent event);
}
