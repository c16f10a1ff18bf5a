/*
 * Checks that DefaultWorld applies actor removals and additions made during a tick at the end of
 * that tick, even when an action throws. The cleanup listener records the removed actors, and a
 * second tick shows the world still runs.
 */
package net.sf.oblatec.game.animation.v1.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.Cleanup;

public class DefaultWorldTest {
	
	@Test
	public void removalsAndAdditionsDuringATickApplyAtItsEndEvenWhenItThrows() {
		final DefaultWorld w = new DefaultWorld();
		final List<Actor> cleaned = new ArrayList<Actor>();
		w.addGlobalCleanupListener(new Cleanup() {
			public void cleanup(Actor a) {
				cleaned.add(a);
			}
		});
		final Actor a = new Actor(), gone = new Actor(), added = new Actor();
		w.addActor(a);
		w.addActor(gone);
		final List<Boolean> removed = new ArrayList<Boolean>();
		// Within one perform the action removes gone twice, adds a new actor, removes its own
		// actor, and then throws.
		a.addAction(new Action() {
			public boolean perform(Actor actor) {
				// removed twice: once only
				removed.add(w.removeActor(gone));
				removed.add(w.removeActor(gone));
				w.addActor(added);
				w.removeActor(actor);
				throw new IllegalStateException("boom");
			}
		});
		try {
			w.tick();
			fail();
		} catch (IllegalStateException e) {
			assertEquals("boom", e.getMessage());
		}
		// The second removal of the same actor reports false, because it is already pending
		// removal.
		assertEquals("[true, false]", removed.toString());
		// Two cleanups ran, one per removed actor, and the first was for gone, in the order the
		// removals were made.
		assertEquals(2, cleaned.size());
		assertSame(gone, cleaned.get(0));
		assertFalse(w.hasActor(gone));
		assertFalse(w.hasActor(a));
		assertTrue(w.hasActor(added));
		
		// the next tick runs
		final List<Actor> ticked = new ArrayList<Actor>();
		added.addAction(new Action() {
			public boolean perform(Actor actor) {
				ticked.add(actor);
				return false;
			}
		});
		w.tick();
		// The added actor's action ran once on the next tick, so the exception left the world
		// usable.
		assertEquals(1, ticked.size());
	}
}
