package net.sf.oblatec.game.world.v1;

/**
 * Perform some kind of action.  An Actor contains a list of Action's which get
 * popped-off one-at-a-time each iteration by the world.  This gives you a
 * basic way to actively do something with an Actor and not just be a passive
 * game item.  A great example of an Action is a movement, since there are many
 * ways to move.
 */
public interface Action
{
	/**
	 * Attempt to perform the action.  Returns a boolean indicating whether or
	 * not the Action needs to persist.  This will be called repeatedly until
	 * it returns <code>false</code>.
	 * 
	 * @param actor refers to the {@link Actor} that this action is being called
	 * on.  Actions may be performed on multiple Actors, and by keeping the
	 * Actor as an argument, doesn't require you to keep track of each one.
	 * 
	 * @return
	 * <code>true</code> if the action still needs to be done yet, and this
	 * method should be called again for the next game loop;
	 * <code>false</code> indicates the action is complete.
	 */
	boolean perform(Actor actor);
}
