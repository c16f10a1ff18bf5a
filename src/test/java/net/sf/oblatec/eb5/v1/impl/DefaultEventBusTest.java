/*
 * Registers listeners on a DefaultEventBus with no filter, a category filter, or a category and
 * name filter. One listener is registered under two filters and then removed. Two events in
 * category c are fired through a trigger, and the shared log must show exactly the deliveries that
 * match each filter.
 */
package net.sf.oblatec.eb5.v1.impl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import net.sf.oblatec.eb5.v1.Event;
import net.sf.oblatec.eb5.v1.EventListener;
import net.sf.oblatec.eb5.v1.EventTrigger;

public class DefaultEventBusTest {
	private final List<String> log = new ArrayList<String>();
	
	/**
	 * Each delivery is logged as label:category/name=data, with the data read as a String.
	 */
	private EventListener listener(final String label) {
		return new EventListener() {
			@Override
			public void eventFired(Event e) {
				log.add(label + ":" + e.getCategory() + "/" + e.getName()
						+ "=" + e.getData(String.class));
			}
		};
	}
	
	@Test
	public void deliversByCategoryAndNameOnly() {
		DefaultEventBus bus = new DefaultEventBus();
		bus.registerListener(listener("all"));
		bus.registerListener(listener("cat"), "c");
		bus.registerListener(listener("catName"), "c", "n");
		bus.registerListener(listener("other"), "d");
		bus.registerListener(listener("otherName"), "d", "n");
		EventListener removed = listener("removed");
		bus.registerListener(removed, "c");
		bus.registerListener(removed, "c", "n");
		// Removing the listener drops both of its registrations, so "removed" never shows in the
		// log.
		bus.removeListener(removed);
		
		EventTrigger<String> c = bus.registerTrigger(this, "c");
		c.triggerEvent("n", "1");
		c.triggerEvent("m", "2");
		
		// Listeners for d never fire, and the event named m reaches only the unfiltered and
		// category-only listeners; within each event the entries follow registration order.
		assertEquals(Arrays.asList(
				"all:c/n=1", "cat:c/n=1", "catName:c/n=1",
				"all:c/m=2", "cat:c/m=2"), log);
	}
}
