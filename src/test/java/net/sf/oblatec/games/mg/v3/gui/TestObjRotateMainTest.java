/*
 * Builds the rotating-object demo's world and checks that the first tick expands a single state
 * actor into the full 83-actor scene, and that its turning parts move over the next ticks. Last,
 * it checks that the world-to-screen transform for a 1200 by 500 window puts the scene point (300,
 * 200) at the window's centre, (600, 250).
 */
package net.sf.oblatec.games.mg.v3.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import net.sf.oblatec.game.world.v1.Actor;
import net.sf.oblatec.game.world.v1.World;
import net.sf.oblatec.game.world.v1.impl.DefaultWorldRenderer;

public class TestObjRotateMainTest {
	
	private static Map<String, Point2D> positions(World w) {
		Map<String, Point2D> ret = new HashMap<String, Point2D>();
		for (Actor a : w.getActors()) {
			// Positions are cloned so that the before and after maps hold separate points even if
			// positions are moved in place.
			ret.put(a.toString(), (Point2D) a.getPosition().clone());
		}
		return ret;
	}
	
	@Test
	public void stateBuildsTurningScene() {
		TestObjRotateMain game = new TestObjRotateMain();
		game.setupWorld();
		World w = game.getWorld();
		assertEquals(1, w.getActors().size());
		
		// The first tick builds the whole scene from the single state actor.
		w.tick();
		// the state, background, centre, 10 outer, 30 links, 20 subs, 20 sub links
		assertEquals(83, w.getActors().size());
		Map<String, Point2D> before = positions(w);
		w.tick();
		w.tick();
		Map<String, Point2D> after = positions(w);
		assertEquals(83, after.size());
		for (String moving : new String[] { "center", "radial 0", "radial 9", "sub 1 0", "sub 2 9" }) {
			// Keys are the actors' toString values, "Actor " followed by the name.
			assertNotEquals(moving, before.get("Actor " + moving), after.get("Actor " + moving));
		}
		// a wider window shows the scene scaled to its height, centred
		assertEquals(new Point2D.Double(600, 250), DefaultWorldRenderer.createWorld2Screen(
				new Dimension(1200, 500)).transform(new Point2D.Double(300, 200), null));
	}
}
