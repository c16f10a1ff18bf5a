/*
 * Exercises the world.v1 engine: routing from event triggers to listeners, changes to the actor
 * set made during a tick, error handling, and hit testing by z order. Triggered events are held
 * until the next tick, and listeners are filtered by the actor they were registered on and by
 * category and name.
 */
package net.sf.oblatec.game.world.v1.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import net.sf.oblatec.game.animation.v1.renderer.RectangleRenderer;
import net.sf.oblatec.game.world.v1.Action;
import net.sf.oblatec.game.world.v1.Actor;
import net.sf.oblatec.game.world.v1.OnErrorAction;
import net.sf.oblatec.game.world.v1.WEvent;
import net.sf.oblatec.game.world.v1.WEventQueue;
import net.sf.oblatec.game.world.v1.WEventTrigger;
import net.sf.oblatec.game.world.v1.WListener;
import net.sf.oblatec.game.world.v1.World;
import net.sf.oblatec.game.world.v1.renderer.RenderPieceRenderer;

public class WorldEngineTest {
	
	@Test
	public void actorEventReachesItsListenerNextTickUntilRemoved() {
		DefaultWorld w = new DefaultWorld();
		Actor a = new Actor("a");
		Actor other = new Actor("other");
		w.addActor(a);
		w.addActor(other);
		final List<String> got = new ArrayList<String>();
		WEventQueue q = w.getEventQueue();
		// Listens only to events about actor a in category cat named hit.
		q.registerListener(a, new WListener() {
			public void eventFired(Actor requester, WEvent e) {
				got.add(requester + " " + e.getActor() + " " + e.getName() + " " + e.getData());
			}
		}, "cat", "hit");
		// The trigger belongs to other but can fire events about any actor; routing goes by the
		// actor passed to trigger, not by the trigger's owner.
		WEventTrigger<String> t = q.registerTrigger(other, "cat");
		
		// Only the first of these three matches: the second is about other and the third is named
		// miss.
		t.trigger(a, "hit", "x");
		t.trigger(other, "hit", "y");
		t.trigger(a, "miss", "z");
		assertTrue(got.isEmpty());
		w.tick();
		// The log shows a both as the listener's requester and as the event's actor.
		assertEquals("[Actor a Actor a hit x]", got.toString());
		
		// Removing a also drops its registration, so the same trigger call reaches nobody.
		w.removeActor(a);
		t.trigger(a, "hit", "x");
		w.tick();
		assertEquals(1, got.size());
	}
	
	@Test
	public void anActorsEventReachesEachListenerThatTakesIt() {
		DefaultWorld w = new DefaultWorld();
		Actor a = new Actor("a");
		w.addActor(a);
		final List<String> got = new ArrayList<String>();
		WEventQueue q = w.getEventQueue();
		// Registrations from narrowest to widest: two for cat/hit, one for all of cat, one for
		// everything.
		String[][] registrations = { { "cat", "hit" }, { "cat", "hit" }, { "cat", null }, { null, null } };
		for (int i = 0; i < registrations.length; i++) {
			final int n = i;
			WListener l = new WListener() {
				public void eventFired(Actor requester, WEvent e) {
					got.add(n + " " + e.getCategory() + " " + e.getName());
				}
			};
			if (registrations[i][0] == null)
				q.registerListener(a, l);
			else if (registrations[i][1] == null)
				q.registerListener(a, l, registrations[i][0]);
			else
				q.registerListener(a, l, registrations[i][0], registrations[i][1]);
		}
		// cat/hit reaches all four listeners in registration order, cat/miss reaches the last two,
		// and a null category reaches only the catch-all.
		q.<String>registerTrigger(null, "cat").trigger(a, "hit", "x");
		q.<String>registerTrigger(null, "cat").trigger(a, "miss", "y");
		q.<String>registerTrigger(null, (String) null).trigger(a, "any", "z");
		w.tick();
		assertEquals("[0 cat hit, 1 cat hit, 2 cat hit, 3 cat hit, 2 cat miss, 3 cat miss, 3 null any]",
				got.toString());
	}
	
	@Test
	public void removalsDuringATickApplyOnceAndTheWorldTicksOnAfterAHandledError() {
		final DefaultWorld w = new DefaultWorld();
		final List<Throwable> errors = new ArrayList<Throwable>();
		w.setOnErrorAction(new OnErrorAction() {
			public void perform(World world, Throwable t) {
				errors.add(t);
			}
		});
		final Actor a = new Actor("a"), back = new Actor("back"), gone = new Actor("gone");
		w.addActor(a);
		w.addActor(back);
		w.addActor(gone);
		final List<Boolean> removed = new ArrayList<Boolean>();
		// Actor changes made inside the action still settle consistently: back ends up in the
		// world with its world set, gone is removed once, and a leaves. The throw then reaches the
		// error action.
		a.addAction(new Action() {
			public boolean perform(Actor actor) {
				// removed and put back in the same tick
				w.removeActor(back);
				w.addActor(back);
				// removed twice: once only
				removed.add(w.removeActor(gone));
				// The second removal of gone returns false, since it is already out.
				removed.add(w.removeActor(gone));
				w.removeActor(actor);
				throw new IllegalStateException("boom");
			}
		});
		w.tick();
		assertEquals(1, errors.size());
		assertEquals("[true, false]", removed.toString());
		// a removed itself before throwing, so only back remains.
		assertEquals("[Actor back]", w.getActors().toString());
		assertSame(w, back.getWorld());
		
		final List<Actor> ticked = new ArrayList<Actor>();
		back.addAction(new Action() {
			public boolean perform(Actor actor) {
				ticked.add(actor);
				return false;
			}
		});
		// A tick after the handled error runs normally, and back's action runs once.
		w.tick();
		assertEquals(1, ticked.size());
	}
	
	/**
	 * Places a 100 by 100 black box at (x, y) with the given z order, so the boxes differ only in
	 * place and z order.
	 */
	private static Actor box(DefaultWorld w, String name, int x, int y, int z) {
		Actor a = new Actor(name);
		a.getPosition().setLocation(x, y);
		a.setZOrder(z);
		a.setRenderer(new RenderPieceRenderer<RectangleRenderer>(
				new RectangleRenderer(Color.BLACK, 100, 100)));
		w.addActor(a);
		return a;
	}
	
	@Test
	public void actorAtPointIsTopmost() {
		DefaultWorld w = new DefaultWorld();
		box(w, "low", 0, 0, 1);
		Actor mid = box(w, "mid", 50, 50, 5);
		box(w, "elsewhere", 300, 300, 9);
		box(w, "under", 60, 60, -3);
		DefaultWorldRenderer r = new DefaultWorldRenderer(w);
		
		// mid, at z order 5, outranks low at 1 and under at -3 at (70, 70); elsewhere is too far
		// away to count.
		assertSame(mid, r.getActorAtPoint(new Point2D.Double(70, 70)));
		assertEquals("Actor low", r.getActorAtPoint(new Point2D.Double(10, 10)).toString());
		// No box reaches (250, 250), so the result is null rather than the nearest actor.
		assertNull(r.getActorAtPoint(new Point2D.Double(250, 250)));
	}
	
	@Test
	public void errorInTickShowsErrorScreen() {
		DefaultWorld w = new DefaultWorld();
		DefaultErrorRenderer er = new DefaultErrorRenderer();
		// DefaultOnErrorAction passes the error to the error renderer and adds an actor drawn by
		// it to the world, as the checks below show.
		w.setOnErrorAction(new DefaultOnErrorAction(er));
		final RuntimeException boom = new RuntimeException("boom");
		Actor a = new Actor("a");
		a.addAction(new Action() {
			public boolean perform(Actor actor) {
				throw boom;
			}
		});
		w.addActor(a);
		
		w.tick();
		
		assertSame(boom, er.getError());
		Actor screen = null;
		for (Actor b : w.getActors()) {
			if (b.getRenderer() == er) {
				screen = b;
			}
		}
		assertNotNull(screen);
		// Hit testing at (5, 5) finds the error screen actor.
		assertSame(screen, new DefaultWorldRenderer(w).getActorAtPoint(new Point2D.Double(5, 5)));
	}
}
