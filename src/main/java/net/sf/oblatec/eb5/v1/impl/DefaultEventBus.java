/*
 * Keeps every listener registration in one list and, when a trigger fires, walks that list on the
 * calling thread and calls each listener whose category and name match the event. A null category
 * or name in a registration matches any value, so the one- and two-argument overloads register
 * broader listeners.
 */
package net.sf.oblatec.eb5.v1.impl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.oblatec.eb5.v1.Event;
import net.sf.oblatec.eb5.v1.EventBus;
import net.sf.oblatec.eb5.v1.EventListener;
import net.sf.oblatec.eb5.v1.EventTrigger;

/**
 * Delivers each event on the thread that triggers it.
 */
public class DefaultEventBus implements EventBus {
	/**
	 * A CopyOnWriteArrayList lets fire and removeListener loop over a snapshot while registrations
	 * are added or removed, even by a listener during delivery.
	 */
	private final List<Registration> registrations =
		new CopyOnWriteArrayList<Registration>();
	
	
	@Override
	public void registerListener(EventListener listener) {
		// The cast picks the String overload, since a bare null would match both the String and
		// the Class overloads.
		registerListener(listener, (String) null, null);
	}

	@Override
	public void registerListener(EventListener listener, String category) {
		registerListener(listener, category, null);
	}

	@Override
	public void registerListener(EventListener listener, String category,
			String name) {
		registrations.add(new Registration(listener, category, name));
	}

	@Override
	public void registerListener(EventListener listener, Class<?> category) {
		registerListener(listener, category.getName(), null);
	}

	@Override
	public void registerListener(EventListener listener, Class<?> category,
			String name) {
		registerListener(listener, category.getName(), name);
	}

	@Override
	public void removeListener(EventListener listener) {
		// The loop runs over a snapshot, so removing inside it is allowed and every registration
		// of the listener is dropped.
		for (Registration r : registrations) {
			if (r.listener == listener) {
				registrations.remove(r);
			}
		}
	}

	@Override
	public <T> EventTrigger<T> registerTrigger(Object source,
			final String category) {
		return new EventTrigger<T>() {
			@Override
			public void triggerEvent(String name, T data) {
				// Each call builds a new event carrying the category captured when the trigger was
				// created and delivers it at once, before triggerEvent returns.
				fire(new DefaultEvent(category, name, data));
			}
		};
	}
	
	
	void fire(Event e) {
		// A registration for category "A" with a null name receives ("A", "x") and ("A", "y") but
		// not ("B", "x"); a listener registered twice with matching filters gets the event twice.
		for (Registration r : registrations) {
			if ((r.category == null || r.category.equals(e.getCategory()))
					&& (r.name == null || r.name.equals(e.getName()))) {
				r.listener.eventFired(e);
			}
		}
	}
	
	
	static class Registration {
		final EventListener listener;
		final String category;
		final String name;
		
		Registration(EventListener listener, String category, String name) {
			this.listener = listener;
			this.category = category;
			this.name = name;
		}
	}
	
	static class DefaultEvent implements Event {
		private final String category;
		private final String name;
		private final Object data;
		
		DefaultEvent(String category, String name, Object data) {
			this.category = category;
			this.name = name;
			this.data = data;
		}

		@Override
		public String getCategory() {
			return category;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Object getData() {
			return data;
		}

		@Override
		public <T> T getData(Class<T> type) {
			// Throws ClassCastException if the data is not of the given type; null data returns
			// null.
			return type.cast(data);
		}
	}
}
