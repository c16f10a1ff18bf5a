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
import net.sf.oblatec.game.world.v1.WEvent;
import net.sf.oblatec.game.world.v1.WEventQueue;
import net.sf.oblatec.game.world.v1.WEventTrigger;
import net.sf.oblatec.game.world.v1.WListener;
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
		q.registerListener(a, new WListener() {
			public void eventFired(Actor requester, WEvent e) {
				got.add(requester + " " + e.getActor() + " " + e.getName() + " " + e.getData());
			}
		}, "cat", "hit");
		WEventTrigger<String> t = q.registerTrigger(other, "cat");
		
		t.trigger(a, "hit", "x");
		t.trigger(other, "hit", "y");
		t.trigger(a, "miss", "z");
		assertTrue(got.isEmpty());
		w.tick();
		assertEquals("[Actor a Actor a hit x]", got.toString());
		
		w.removeActor(a);
		t.trigger(a, "hit", "x");
		w.tick();
		assertEquals(1, got.size());
	}
	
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
		
		assertSame(mid, r.getActorAtPoint(new Point2D.Double(70, 70)));
		assertEquals("Actor low", r.getActorAtPoint(new Point2D.Double(10, 10)).toString());
		assertNull(r.getActorAtPoint(new Point2D.Double(250, 250)));
	}
	
	@Test
	public void errorInTickShowsErrorScreen() {
		DefaultWorld w = new DefaultWorld();
		DefaultErrorRenderer er = new DefaultErrorRenderer();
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
		assertSame(screen, new DefaultWorldRenderer(w).getActorAtPoint(new Point2D.Double(5, 5)));
	}
}
