package net.sf.oblatec.games.mg.v3.gui.actions;

import java.util.List;

import net.sf.oblatec.game.world.v1.Action;
import net.sf.oblatec.game.world.v1.Actor;
import net.sf.oblatec.game.world.v1.World;

/**
 * One shot: adds the actions to the actor it is performed on and the actors
 * to that actor's world.
 */
public class AddEverythingAction
	implements Action
{
	private final List<Action> actions;
	private final List<Actor> actors;
	
	public AddEverythingAction(List<Action> actions, List<Actor> actors)
	{
		this.actions = actions;
		this.actors = actors;
	}
	
	public boolean perform(Actor actor)
	{
		// Works on the lists as they stand when perform runs; it makes no copy of them.
		World w = actor.getWorld();
		for (Action act : actions)
			actor.addAction(act);
		for (Actor a : actors)
			w.addActor(a);
		// Returning false makes this a one-shot action, as the class comment says.
		return false;
	}
}
