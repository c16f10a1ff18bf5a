package net.sf.oblatec.game.v1.physics;

/**
 * An entity that needs to have time "polled" to it.  Just what it 
 * actually does is up to the caller of that function.  This basically
 * assumes a $t \in (0,+\infy]$ as a method of updating the entity.
 */
public interface TimeUpdate {

	/**
	 * Tell the entity to update it's time, whatever it may be 
	 */
	public void updateTimeTick();
	
}
