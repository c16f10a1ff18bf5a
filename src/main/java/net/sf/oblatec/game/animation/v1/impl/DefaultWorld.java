package net.sf.oblatec.game.animation.v1.impl;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.Cleanup;
import net.sf.oblatec.game.animation.v1.World;
import net.sf.oblatec.game.animation.v1.WorldActor;
import net.sf.oblatec.game.input.v1.InputRegistry;
import net.sf.oblatec.game.input.v1.KeyMapper;
import net.sf.oblatec.game.input.v1.MouseMapper;
import net.sf.oblatec.game.input.v1.WorldInput;

/**
 * A Default implementation of a World. Basically, a collection of
 *   {@link net.sf.oblatec.game.animation.v1.Actor}s.
 */
public class DefaultWorld implements World {
	
	/**
	 * A set of the Actors that have been added and not removed. This excludes
	 *   Actors submitted with {@link #addActor(Actor)} during a single
	 *   tick. In addition, this list will contain Actors marked for
	 *   removal using {@link #removeActor(Actor)}, that have not yet been
	 *   removed. (They get removed at the end of {@link #tick()}.)
	 */
	private final Set<Actor> actors = new HashSet<>();
	
	/**
	 * The {@link WorldActor} for the World. It maintains the link between
	 *   Actors and their World.
	 */
	private final WorldActor wa = new DefaultWorldActor(this);
	
	/**
	 * Just exists for synchronizing upon.
	 */
	private final Object sync = new Object();
	
	/**
	 * This flag is set while {@link #tick()} is executing. When set,
	 *   {@link #removeActor(Actor)} will not directly remove the Actor, but
	 *   place it in the {@link #forRemoval} list.
	 */
	private boolean isTicking = false;
	
	/**
	 * Actors get put on this list instead of removing them, if
	 * {@link #removeActor(Actor)} was requested during a tick. They are
	 * removed at the end of the tick.
	 */
	private final List<Actor> forRemoval = new ArrayList<>();
	
	/**
	 * Actors added during a tick. They get added to the World at the end of
	 * the tick.
	 */
	private final List<Actor> forAddition = new ArrayList<>();
	
	/**
	 * The list of actions to perform on Actors. Actions queued through a
	 * {@link WorldInput} get added to this list; {@link #tick()} performs
	 * them after ticking the Actors.
	 */
	private final List<ActorAction> pendingEvents = new ArrayList<>();
	
	/**
	 * The Cleanup listeners for Actor disposing.
	 */
	private final List<Cleanup> globalCleanupListener = new ArrayList<>();
	
	/**
	 * The input registry, for keyboards and mice.
	 */
	private final InputRegistry inputReg = new DefaultInputRegistry();
	
	/**
	 * The KeyMapper. Can be set using {@link DefaultWorldInput#setKeyMapper(KeyMapper)}.
	 */
	private KeyMapper keyMapper;
	
	/**
	 * The MouseMapper. Can be set using {@link DefaultWorldInput#setMouseMapper(MouseMapper)}.
	 */
	private MouseMapper mouseMapper;
	
	/**
	 * Adds an Actor to the World. During a tick, the Actor is put on
	 *   {@link #forAddition} instead.
	 */
	public void addActor(Actor a) {
		if (a != null) {
			synchronized (sync) {
				// tick iterates actors without the lock, so changes to the set are deferred while
				// it runs.
				if (isTicking) {
					// don't add if it's there, either in actors list, or
					//   forAddition list:
					if (!forAddition.contains(a) && !actors.contains(a)) {
						forAddition.add(a);
						forRemoval.remove(a);
					}
				} else {
					actors.add(a);
				}
			}
			// Runs outside the lock on every non-null call, even when the actor was already
			// present.
			wa.setWorld(a);
		}
	}
	
	/**
	 * Returns an immutable copy of the list of Actors.
	 */
	public Collection<Actor> getActors() {
		// A copy is taken under the lock so callers can iterate without holding sync; during a
		// tick it already shows the pending additions and removals.
		List<Actor> ret = new ArrayList<>();
		synchronized (sync) {
			ret.addAll(actors);
			if (isTicking) {
				// take into account what we will want to _remove_
				//   as well as what we will want to add when we
				//   currently are in a tick()
				ret.addAll(forAddition);
				ret.removeAll(forRemoval);
			}
		}
		return Collections.unmodifiableCollection(ret);
	}
	
	/**
	 * Returns true if the Actor is in the World either by having been added
	 * using {@link #addActor(Actor)} or not having been removed using
	 * {@link #removeActor(Actor)}.
	 */
	public boolean hasActor(Actor a) {
		if (a == null) { return false; }
		boolean ret = false;
		synchronized (sync) {
			ret = actors.contains(a);
			if (isTicking) {
				// During a tick, membership is (actors or forAddition) and not forRemoval.
				if (!ret && forAddition.contains(a)) {
					ret = true;
				}
				if (ret && forRemoval.contains(a)) {
					ret = false;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Removes an Actor from the World.
	 * <p/>
	 * If an Actor is requested for removal while {@link #tick()} is executing,
	 *   the Actor is added to {@link #forRemoval}.
	 *   <code>false</code> indicates that the Actor was not in the World.
	 */
	public boolean removeActor(Actor a) {
		boolean ret;
		if (a != null) {
			synchronized (sync) {
				if (isTicking) {
					// Removing the same actor twice in one tick returns false the second time.
					if (actors.contains(a) && !forRemoval.contains(a)) {
						forRemoval.add(a);
						ret = true;
					} else if (forAddition.contains(a)) {
						// An actor added during this tick is only unqueued; it never enters
						// actors.
						forAddition.remove(a);
						ret = true;
					} else {
						ret = false;
					}
				} else {
					ret = actors.remove(a);
				}
			}
			if (ret) {
				// Cleanup runs at once, even when the removal itself waits for tick end.
				cleanup(a);
			}
		} else {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Calls tick() on all {@link Actor}s w.r.t. the {@link #wa}, then performs
	 * the pending actions. After that, any requests for addition or removal
	 * are batch processed. Adding and removing can thus be done during a tick,
	 * but wait until the end of the tick to be applied to the World.
	 * <p/>
	 * {@link #addActor(net.sf.oblatec.game.animation.v1.Actor)} and
	 * {@link #removeActor(net.sf.oblatec.game.animation.v1.Actor)} place
	 * Actors on the {@link #forAddition} and {@link #forRemoval} lists,
	 * as appropriate. At the end of the tick, these lists are used, and
	 * then cleared.
	 * <p/>
	 * {@link #isTicking} is set to prevent re-entrancy; a tick() call made
	 * while another tick is running returns at once.
	 */
	public void tick() {
		// not thread safe - but if somebody is ticking, let them finish.
		synchronized (sync) {
			// A tick started from inside a tick returns at once. sync is not held while actors
			// tick, so they can call addActor and removeActor.
			if (isTicking) {
				return;
			}
			isTicking = true;
		}
		
		try {
			// Kept valid because addActor and removeActor leave actors untouched while isTicking
			// is set.
			Iterator iter = actors.iterator();
			while (iter.hasNext()) {
				Actor a = (Actor) iter.next();
				wa.tick(a);
			}
		
			// empty the pendingEvents list
			List<ActorAction> pEvents = new ArrayList<>();
			// The queue is swapped out under its own lock so queueAction can run meanwhile;
			// anything queued from here on waits for the next tick.
			synchronized (pendingEvents) {
				pEvents.addAll(pendingEvents);
				pendingEvents.clear();
			}
		
			// handle the pending events
			iter = pEvents.iterator();
			while (iter.hasNext()) {
				ActorAction aa = (ActorAction) iter.next();
				// Queued input actions run once, after all actors have ticked.
				aa.perform();
			}
		} finally {
			synchronized (sync) {
				// now handle remove requests, and add requests
				actors.removeAll(forRemoval);
				actors.addAll(forAddition);
				// clear the request lists
				forAddition.clear();
				forRemoval.clear();
			
				isTicking = false;
			}
		}
	}
	
	/**
	 * Calls the global cleanup listeners on the Actor, then passes it to
	 * the WorldActor for removal. It is not externally exposed.
	 */
	void cleanup(Actor a) {
		// Global listeners run before wa.onRemoval, in the order they were added.
		for (Cleanup c : globalCleanupListener) {
			c.cleanup(a);
		}
		wa.onRemoval(a);
	}
	
	/**
	 * The WorldActor representing the World.
	 */
	static class DefaultWorldActor extends WorldActor {
		DefaultWorldActor(World w) {
			super(w);
		}
	}
	
	/**
	 * Adds a global cleanup listener to the World. The listeners are called
	 * by {@link #cleanup(net.sf.oblatec.game.animation.v1.Actor)}.
	 *
	 * @param c the cleanup listener to add.
	 */
	public void addGlobalCleanupListener(Cleanup c) {
		if (c != null) {
			// Duplicates are kept: a listener added twice is called twice, and each remove call
			// drops one entry.
			globalCleanupListener.add(c);
		}
	}
	
	/**
	 * Removes a global cleanup listener from the World, so that its
	 * {@link Cleanup#cleanup(net.sf.oblatec.game.animation.v1.Actor)} will
	 * no longer be called.
	 *
	 * @param c the cleanup listener to remove.
	 */
	public void removeGlobalCleanupListener(Cleanup c) {
		if (c != null) {
			globalCleanupListener.remove(c);
		}
	}
	
	/**
	 * Returns the InputRegistry, which provides the Keyboard and Mouse
	 * Mappers.
	 */
	public InputRegistry getInputRegistry() {
		return inputReg;
	}
	
	/**
	 * Returns a new WorldInput for this World.
	 */
	public WorldInput createWorldInput() {
		return new DefaultWorldInput();
	}
	
	/**
	 * This is an inner InputRegistry class, that provides Key and Mouse
	 * Mappers from this World.
	 */
	protected class DefaultInputRegistry implements InputRegistry {
		public KeyMapper getKeyMapper() {
			return keyMapper;
		}
		
		public MouseMapper getMouseMapper() {
			return mouseMapper;
		}
	}
	
	/**
	 * The implementation class of {@link net.sf.oblatec.game.input.v1.WorldInput}.
	 */
	protected class DefaultWorldInput implements WorldInput {
		public void queueAction(Actor a, Action act) {
			synchronized (pendingEvents) {
				pendingEvents.add(new ActorAction(a, act));
			}
		}
		
		public void setKeyMapper(KeyMapper k) {
			// The mappers belong to the world, so each can be set only once across all WorldInputs
			// it creates.
			if (keyMapper != null) {
				throw new IllegalStateException(
						"already registered");
			}
			keyMapper = k;
		}
		
		public void setMouseMapper(MouseMapper m) {
			if (mouseMapper != null) {
				throw new IllegalStateException(
						"already registered");
			}
			mouseMapper = m;
			// The mouse mapper is bound to the WorldInput that set it.
			m.setWorldInput(this);
		}
		
		public void registerWithComponent(Component c) {
			// Both mappers must be set before this is called.
			mouseMapper.registerWithComponent(c);
			keyMapper.registerWithComponent(c);
		}
		
	}
	
	/**
	 * An inner class for performing Actions later rather than now.
	 */
	protected static class ActorAction {
		
		final Actor actor;
		final Action action;
		
		ActorAction(Actor act, Action a) {
			actor = act;
			action = a;
		}
		
		void perform() {
			// The action runs once and its return value is ignored, unlike actions queued on an
			// Actor.
			action.perform(actor);
		}
	}
}
