/*
 * Routes world events to listeners through an event bus while keeping a per-actor record of each
 * listener and its optional category and name. trigger() does not deliver events at once: it
 * queues one runnable per matching listener of the event's actor, or a bus delivery when the event
 * has no actor, and runEvents runs them later. Registration attaches cleanup hooks so an actor's
 * listeners are removed when it is cleaned up. The listener map and the pending queue are each
 * guarded by locking on themselves.
 */
package net.sf.oblatec.game.world.v1.impl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.sf.oblatec.eb5.v1.Event;
import net.sf.oblatec.eb5.v1.EventBus;
import net.sf.oblatec.eb5.v1.EventListener;
import net.sf.oblatec.eb5.v1.EventTrigger;
import net.sf.oblatec.eb5.v1.impl.DefaultEventBus;
import net.sf.oblatec.game.world.v1.Actor;
import net.sf.oblatec.game.world.v1.Cleanup;
import net.sf.oblatec.game.world.v1.WEvent;
import net.sf.oblatec.game.world.v1.WEventQueue;
import net.sf.oblatec.game.world.v1.WEventTrigger;
import net.sf.oblatec.game.world.v1.WListener;

public class DefaultWEventQueue implements WEventQueue, Cleanup {
	/**
	 * Placeholder key for listeners or triggers registered without an actor; events carry the
	 * actor passed to trigger, so a null actor there goes to the bus, not to listeners kept under
	 * this key.
	 */
	private static final Actor NULL_ACTOR = new Actor("NULL ACTOR");
	
	private final EventBus bus;
	/**
	 * Weakly held actor keys, each mapped to its listener records in registration order.
	 */
	private final Map<Actor, List<NameCatListener>> registeredListeners;
	/**
	 * Tasks queued by trigger() and taken first-in first-out by runEvents.
	 */
	private final List<Runnable> pendingEvents = new LinkedList<Runnable>();
	
	
	public DefaultWEventQueue() {
		this.bus = new DefaultEventBus();
		this.registeredListeners = new WeakHashMap<Actor, List<NameCatListener>>();
	}


	void runEvents() {
		int count;
		// bounded run count, so events queued while running cannot loop forever
		synchronized(pendingEvents) {
			// The limit is twenty runs per task pending at the start; e.g. three pending tasks
			// allow at most 60 runs, counting tasks queued by those runs, and any remainder waits
			// for the next call.
			count = pendingEvents.size() * 20;
		}
		while (count-- > 0) {
			Runnable next = null;
			synchronized (pendingEvents) {
				if (!pendingEvents.isEmpty()) {
					// The lock is held only to take one task, so the task runs unlocked and may
					// itself queue new events.
					next = pendingEvents.remove(0);
				}
			}
			if (next == null) {
				return;
			}
			next.run();
		}
	}
	
	
	@Override
	public void registerListener(Actor a, WListener listener) {
		// Each registration variant records the listener locally, attaches a cleanup that removes
		// it with the actor, then registers the same wrapper on the bus with the given filters.
		InnerListener il = add(a, listener, null, null);
		a.addCleanup(new CleanupActorListener(this, listener));
		bus.registerListener(il);
	}

	
	@Override
	public void registerListener(Actor a, WListener el, String category) {
		InnerListener il = add(a, el, category, null);
		a.addCleanup(new CleanupActorListener(this, el));
		bus.registerListener(il, category);
	}

	
	@Override
	public void registerListener(Actor a, WListener el, String category,
			String name) {
		InnerListener il = add(a, el, category, name);
		a.addCleanup(new CleanupActorListener(this, el));
		bus.registerListener(il, category, name);
	}

	
	@Override
	public void registerListener(Actor a, WListener el, Class<?> category) {
		// Class categories are recorded locally by class name, the form tryLocalTrigger compares
		// with event categories.
		InnerListener il = add(a, el, category.getName(), null);
		a.addCleanup(new CleanupActorListener(this, el));
		bus.registerListener(il, category);
	}

	
	@Override
	public void registerListener(Actor a, WListener el, Class<?> category,
			String name) {
		InnerListener il = add(a, el, category.getName(), name);
		a.addCleanup(new CleanupActorListener(this, el));
		bus.registerListener(il, category, name);
	}

	
	@Override
	public <T> WEventTrigger<T> registerTrigger(Actor src,
			Class<?> category) {
		if (src == null) {
			src = NULL_ACTOR;
		}
		String cat;
		if (category == null) {
			cat = null;
		}
		else {
			cat = category.getName();
		}
		WEventTrigger<T> ret = registerTrigger(src, cat);
		return ret;
	}

	
	@Override
	public <T> WEventTrigger<T> registerTrigger(Actor src,
			String category) {
		if (src == null) {
			src = NULL_ACTOR;
		}
		EventTrigger<WEvent> et = bus.registerTrigger(src, category);
		WEventTrigger<T> ret = new InnerWEventTrigger<T>(et, category);
		src.addCleanup(new CleanupActorTrigger<T>(this, ret));
		return ret;
	}

	
	@Override
	public void removeListener(WListener wl) {
		synchronized(registeredListeners) {
			for (Map.Entry<Actor, List<NameCatListener>> eNclL :
					registeredListeners.entrySet()) {
				List<NameCatListener> nclL = eNclL.getValue();
				for (NameCatListener ncl : nclL) {
					// Matches by identity of the wrapped WListener; only the first match found
					// anywhere in the map is removed.
					if (ncl.listener.listener == wl) {
						bus.removeListener(ncl.listener);
						// Removing from the list being iterated is followed only by the return
						// below, so the iteration never resumes over the changed list.
						nclL.remove(ncl);
						if (nclL.isEmpty()) {
							registeredListeners.remove(eNclL.getKey());
						}
						// break out of the MAIN loop...
						return;
					}
				}
			}
		}
	}
	
	@Override
	public void removeListenersLike(Actor actor, String categoryLike,
			String nameLike) {
		synchronized(registeredListeners) {
			List<NameCatListener> removed = new ArrayList<NameCatListener>();
			List<NameCatListener> list = registeredListeners.get(actor);
			if (list != null) {
				for (NameCatListener ncl : list) {
					boolean match = true;
					// Patterns are regular expressions used with String.matches; a null pattern,
					// or a record with no category or name, does not exclude a listener.
					if (categoryLike != null 
							&& ncl.cat != null
							&& !ncl.cat.matches(categoryLike)) {
						match = false;
					}
					if (nameLike != null
							&& ncl.name != null
							&& !ncl.name.matches(nameLike)) {
						match = false;
					}
					if (match) {
						bus.removeListener(ncl.listener);
						removed.add(ncl);
					}
				}
				// Removal waits until after the scan so the list is not changed while being
				// iterated.
				for (NameCatListener ncl : removed) {
					list.remove(ncl);
				}
				if (list.isEmpty()) {
					registeredListeners.remove(actor);
				}
			}
		}
	}
	

	@Override
	public <T> void removeTrigger(WEventTrigger<T> t) {
		// do nothing for now
	}

	
	@Override
	public void cleanup(Actor a) {
		List<NameCatListener> nclL;
		synchronized (registeredListeners) {
			nclL = registeredListeners.get(a);
			if (nclL != null) {
				// copy, since removeListener changes the registered list
				nclL = new ArrayList<NameCatListener>(nclL);
			}
		}
		if (nclL != null) {
			// Each removal goes through removeListener, which searches by WListener across every
			// actor and removes its first match.
			for (NameCatListener ncl : nclL) {
				removeListener(ncl.listener.listener);
			}
		}
	}
	
	

	private InnerListener add(Actor actor, WListener wl, String cat,
			String name) {
		if (actor == null) {
			actor = NULL_ACTOR;
		}
		// A new wrapper per registration, so one WListener registered twice gets two bus listeners
		// and two local records.
		InnerListener listener = new InnerListener(actor, wl);
		NameCatListener ncl = new NameCatListener(actor, listener, cat, name);
		synchronized(registeredListeners) {
			List<NameCatListener> nclL = registeredListeners.get(actor);
			if (nclL == null) {
				nclL = new ArrayList<NameCatListener>();
				registeredListeners.put(actor, nclL);
			}
			nclL.add(ncl);
		}
		return listener;
	}
	
	
	/**
	 * The actor's listeners for the event: a listener registered with no
	 * category or no name takes any.
	 */
	List<NameCatListener> tryLocalTrigger(WEvent event) {
		List<NameCatListener> ret = new ArrayList<NameCatListener>();
		Actor a = event.getActor();
		if (a != null) {
			List<NameCatListener> nclL;
			synchronized (registeredListeners) {
				nclL = registeredListeners.get(a);
				if (nclL != null) {
					// copy, since listeners may be registered or removed meanwhile
					nclL = new ArrayList<NameCatListener>(nclL);
				}
			}
			if (nclL != null) {
				String cat = event.getCategory();
				for (NameCatListener ncl : nclL) {
					// e.g. a record with category "move" and no name fires for an event of
					// category "move" named "step", but not for category "jump".
					if (ncl.cat == null || ncl.cat.equals(cat)) {
						String name = event.getName();
						if (ncl.name == null || ncl.name.equals(name)) {
							// this will fire
							ret.add(ncl);
						}
					}
				}
			}
		}
		return ret;
	}
	
	
	void trigger(EventTrigger<WEvent> trigger, WEvent event) {
		List<Runnable> tasks = new ArrayList<Runnable>();
		for (NameCatListener ncl : tryLocalTrigger(event)) {
			tasks.add(new TargetedEventRunner(ncl.listener, event));
		}
		// Events tied to an actor reach only that actor's recorded listeners; events without one
		// are handed to the bus trigger instead.
		if (event.getActor() == null) {
			// allow the global event Bus to trigger
			tasks.add(new EBEventRunner(trigger, event));
		}
		
		synchronized (pendingEvents) {
			// All tasks for one event are appended under a single lock, so they stay consecutive
			// in the queue.
			pendingEvents.addAll(tasks);
		}
	}
	
	
	static class CleanupActorListener implements Cleanup {
		private final WEventQueue queue;
		private final WListener listener;

		
		CleanupActorListener(WEventQueue queue, WListener listener) {
			this.queue = queue;
			this.listener = listener;
		}

		@Override
		public void cleanup(Actor a) {
			queue.removeListener(listener);
		}
	}
	
	static class CleanupActorTrigger<T> implements Cleanup {
		private final WEventQueue queue;
		private final WEventTrigger<T> trigger;

		
		CleanupActorTrigger(WEventQueue queue, WEventTrigger<T> trigger) {
			this.queue = queue;
			this.trigger = trigger;
		}

		@Override
		public void cleanup(Actor a) {
			queue.removeTrigger(trigger);
		}
	}
	
	/**
	 * Adapts a WListener to the bus listener interface, passing along the actor it was registered
	 * for.
	 */
	static class InnerListener implements EventListener {
		final Actor actor;
		final WListener listener;
		
		
		public InnerListener(Actor actor, WListener listener) {
			this.actor = actor;
			this.listener = listener;
		}

		@Override
		public void eventFired(Event e) {
			// Bus deliveries carry the WEvent itself as data, as EBEventRunner sends it.
			WEvent we = e.getData(WEvent.class);
			innerFire(we);
		}
		
		
		void innerFire(WEvent we) {
			listener.eventFired(actor, we);
		}
	}
	
	/**
	 * Non-static so trigger() can reach the enclosing queue; the category is fixed when the
	 * trigger is registered.
	 */
	class InnerWEventTrigger<T> implements WEventTrigger<T> {
		final EventTrigger<WEvent> trigger;
		private final String category;
		
		

		InnerWEventTrigger(EventTrigger<WEvent> trigger, String category) {
			this.trigger = trigger;
			this.category = category;
		}

		@Override
		public void trigger(Actor actor, String eventName, Object data) {
			WEvent e = new InnerWEvent(actor, category, eventName, data);
			DefaultWEventQueue.this.trigger(trigger, e);
		}
	}
	
	static class InnerWEvent implements WEvent {
		private final Actor actor;
		private final String category;
		private final String eventName;
		private final Object data;
		
		
		InnerWEvent(Actor a, Event e) {
			this.actor = a;
			this.category = e.getCategory();
			this.eventName = e.getName();
			this.data = e.getData();
		}

		InnerWEvent(Actor a, String cat, String eventName, Object data) {
			this.actor = a;
			this.category = cat;
			this.eventName = eventName;
			this.data = data;
		}

		@Override
		public Actor getActor() {
			return actor;
		}

		@Override
		public String getCategory() {
			return category;
		}

		@Override
		public Object getData() {
			return data;
		}

		@Override
		public <T> T getData(Class<T> type) {
			// Throws ClassCastException when the data is non-null and not of the requested type.
			return type.cast(data);
		}

		@Override
		public String getName() {
			return eventName;
		}
	}
	
	/**
	 * Record of one registration: the wrapper plus its category and name filters, where null means
	 * unfiltered.
	 */
	static class NameCatListener {
		final Actor actor;
		final InnerListener listener;
		final String cat;
		final String name;
		
		
		NameCatListener(Actor actor,
				InnerListener listener, String cat, String name) {
			this.actor = actor;
			this.listener = listener;
			this.cat = cat;
			this.name = name;
		}
	}

	static class TargetedEventRunner implements Runnable {
		final InnerListener listener;
		final WEvent event;

		TargetedEventRunner(InnerListener listener, WEvent event) {
			this.listener = listener;
			this.event = event;
		}
		
		@Override
		public void run() {
			listener.innerFire(event);
		}
	}
	
	static class EBEventRunner implements Runnable {
		final EventTrigger<WEvent> trigger;
		final WEvent data;

		EBEventRunner(EventTrigger<WEvent> trigger, WEvent data) {
			this.trigger = trigger;
			this.data = data;
		}
		
		@Override
		public void run() {
			// The event name and the whole WEvent go to the bus trigger, and InnerListener takes
			// the WEvent back out.
			trigger.triggerEvent(data.getName(), data);
		}
	}
	
}
