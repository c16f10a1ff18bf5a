package net.sf.oblatec.game.input.v1;

import java.awt.Component;

import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;

/**
 * The input side of a world: the mappers feed user input into the world 
 * through this.
 */
public interface WorldInput {
	
	/**
	 * Queue an action to be performed on the actor during the world's next 
	 * tick (on the tick thread).
	 * @param a the actor to perform the action on
	 * @param act the action, performed once
	 */
	public void queueAction (Actor a, Action act);
	
	
	/**
	 * Set the key mapper; it can be set only once.
	 * @param k the key mapper
	 */
	public void setKeyMapper (KeyMapper k);
	
	
	/**
	 * Set the mouse mapper; it can be set only once.
	 * @param m the mouse mapper
	 */
	public void setMouseMapper (MouseMapper m);
	
	
	/**
	 * Let the mappers listen to the component's input events.
	 * @param c the component showing the world
	 */
	public void registerWithComponent (Component c);
}
