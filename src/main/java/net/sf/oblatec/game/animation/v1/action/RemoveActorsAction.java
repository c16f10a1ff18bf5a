package net.sf.oblatec.game.animation.v1.action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.World;

/**
 * Simple action that removes a list of Actors from the World.  The Actor that
 * has this action is not removed unless it is in the list.
 * 
 */
public class RemoveActorsAction implements Action
{
	/** The actors to remove.
	 */
	private final List<Actor> forRemoval;
	
	
	/**
	 * Copies the list, so later changes to the caller's list do not change which actors are
	 * removed.
	 */
	public RemoveActorsAction(List<Actor> a)
	{
		List<Actor> t = new ArrayList<Actor>(a.size());
		t.addAll(a);
		this.forRemoval = Collections.unmodifiableList(t);
	}
	
	
	/**
	 * The array is copied as well, so later writes to it have no effect.
	 */
	public RemoveActorsAction(Actor[] aL)
	{
		List<Actor> t = new ArrayList<Actor>(aL.length);
		for (Actor a : aL)
		{
			t.add(a);
		}
		this.forRemoval = Collections.unmodifiableList(t);
	}
	
	
	/**
	 * Removes from the acting actor's world, which need not be in the list.
	 */
	public boolean perform(Actor a)
	{
		// get our world
		World w = a.getWorld();
		
		// cycle 'em and remove 'em
		for (Actor act : this.forRemoval)
		{
			w.removeActor(act);
		}
		
		// return that we're done
		return false;
	}
	
}
