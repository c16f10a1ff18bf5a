/*
 * Runs DontReachZero without a window, feeding mouse events straight into its buffer. A click on
 * the start text must lead to level one, with one repulsable ball and a square placed at the
 * click. The square must then follow a mouse move after one tick.
 */
package net.sf.oblatec.game.animation.v1.test;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import net.sf.oblatec.game.animation.v1.Actor;

public class DontReachZeroTest {
	
	private static void mouse(DontReachZero drz, int id, int x, int y) {
		// Synthetic events carry a click count of 1 and button 1, at the given point.
		drz.buffer.dispatchEvent(new MouseEvent(drz.buffer, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}
	
	@Test
	public void clickOnStartTextReachesLevelOneWhereTheSquareFollowsTheMouse() {
		DontReachZero drz = new DontReachZero();
		drz.setupWorld();
		drz.world.tick();	// shows "Click to begin." at the centre
		mouse(drz, MouseEvent.MOUSE_CLICKED, 300, 200);
		List<Actor> balls = new ArrayList<>();
		Actor square = null;
		// Up to 500 ticks until a REPULSABLE actor exists; actors at z-order 100 without that
		// attribute are taken as the square.
		for (int i = 0; i < 500 && balls.isEmpty(); i++) {
			drz.world.tick();
			for (Actor a : drz.world.getActors()) {
				if (a.getAttribute(DontReachZero.REPULSABLE) != null)
					balls.add(a);
				else if (a.getZOrder() == 100)
					square = a;
			}
		}
		assertEquals(1, balls.size());
		assertEquals(new Point(300, 200), square.getPosition());	// where the click was
		mouse(drz, MouseEvent.MOUSE_MOVED, 40, 30);
		drz.world.tick();
		// A single tick after the move is enough for the square to reach the pointer.
		assertEquals(new Point(40, 30), square.getPosition());
	}
}
