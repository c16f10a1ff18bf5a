/*
 * Drives MouseMapper with real AWT events dispatched on a JPanel and records what each actor's
 * listeners receive as "name id x,y" strings in got. Mapped events reach listeners only when the
 * world ticks, which is why the first test asserts an empty log before tick(). The first two tests
 * use the animation world, wired through WorldInput in the constructor. The third builds a
 * world.v1 world and wires a MouseMapper and a KeyMapper to it by hand. The ids in the log are the
 * AWT constants 500 (clicked), 504 (entered) and 505 (exited).
 */
package net.sf.oblatec.game.input.v1;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.Test;

import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.impl.DefaultWorld;
import net.sf.oblatec.game.animation.v1.impl.WorldRenderer;
import net.sf.oblatec.game.animation.v1.renderer.RectangleRenderer;
import net.sf.oblatec.game.animation.v1.renderer.RenderPieceRenderer;
import net.sf.oblatec.game.world.v1.WListener;
import net.sf.oblatec.game.world.v1.impl.DefaultWorldRenderer;

public class MouseMapperTest {
	
	/**
	 * JUnit builds a fresh instance for each test, so these fields and the constructor's wiring
	 * never carry actors or logged events from one test into another.
	 */
	private final DefaultWorld world = new DefaultWorld();
	private final WorldRenderer renderer = new WorldRenderer(world);
	private final MouseMapper mapper = new MouseMapper(renderer);
	private final Component comp = new JPanel();
	private final List<String> got = new ArrayList<>();
	
	public MouseMapperTest() {
		// The mouse helper's events reach the mapper only through the listeners that
		// registerWithComponent installs on comp.
		WorldInput wi = world.createWorldInput();
		wi.setMouseMapper(mapper);
		wi.setKeyMapper(new KeyMapper());
		wi.registerWithComponent(comp);
	}
	
	/**
	 * Adds a 20 by 20 actor at (x, y) with the given z order and logs its clicks and its
	 * enter/exit events under one name, so the log shows how the two kinds interleave.
	 */
	private Actor box(String name, int x, int y, int z) {
		Actor a = new Actor();
		a.getPosition().setLocation(x, y);
		a.setZOrder(z);
		a.setRenderer(new RenderPieceRenderer<>(new RectangleRenderer(Color.RED, 20, 20)));
		world.addActor(a);
		MouseAction log = (actor, e) -> got.add(name + " " + e.getID() + " " + e.getX() + "," + e.getY());
		mapper.addMouseClickListener(a, log);
		mapper.addMouseEnterExitListener(a, log);
		return a;
	}
	
	/**
	 * Button 1, one click, no popup trigger; the position is in component pixels, which the mapper
	 * turns into world coordinates.
	 */
	private void mouse(int id, int x, int y) {
		comp.dispatchEvent(new MouseEvent(comp, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}
	
	@Test
	public void topmostActorUnderPointerGetsClickOnTickAndEnterExitAsPointerCrosses() {
		box("low", 0, 0, 1);
		box("top", 10, 10, 2);
		mouse(MouseEvent.MOUSE_MOVED, 100, 100);
		mouse(MouseEvent.MOUSE_MOVED, 5, 5);	// onto low
		mouse(MouseEvent.MOUSE_MOVED, 15, 15);	// onto top, over low
		mouse(MouseEvent.MOUSE_CLICKED, 15, 15);
		assertEquals(0, got.size());
		// Trace: (100,100) touches nothing and (5,5) enters low. (15,15) lies in both boxes, but
		// top has the higher z order, so low exits and top enters. The click at (15,15) then goes
		// to top, and each exit is logged before the matching enter.
		world.tick();
		assertEquals("[low 504 5,5, low 505 15,15, top 504 15,15, top 500 15,15]", got.toString());
		got.clear();
		// A click moves the pointer too: going from (15,15) to (5,5) leaves top and enters low
		// before low gets the click, and the move to (100,100) then exits low.
		mouse(MouseEvent.MOUSE_CLICKED, 5, 5);	// only low there
		mouse(MouseEvent.MOUSE_MOVED, 100, 100);
		world.tick();
		assertEquals("[top 505 5,5, low 504 5,5, low 500 5,5, low 505 100,100]", got.toString());
	}
	
	@Test
	public void eventPointIsInWorldCoordinatesUnderScaledWindowAndRemovalDropsListeners() {
		Actor a = box("a", 100, 50, 0);
		mapper.addGlobalMouseMovedListener(a, (actor, e) -> got.add("moved " + e.getX() + "," + e.getY()));
		renderer.windowChangedSize(new Dimension(1200, 1000));	// scale 2, 100 pixels down
		// Screen to world: (210, 210) becomes (210 / 2, (210 - 100) / 2) = (105, 55), inside the
		// box at (100, 50). The move to (600, 120) becomes (300, 10), outside it, so the actor
		// sees an exit and the global moved listener gets (300, 10).
		mouse(MouseEvent.MOUSE_CLICKED, 2 * 105, 2 * 55 + 100);
		mouse(MouseEvent.MOUSE_MOVED, 2 * 300, 2 * 10 + 100);
		world.tick();
		assertEquals("[a 504 105,55, a 500 105,55, a 505 300,10, moved 300,10]", got.toString());
		got.clear();
		world.removeActor(a);	// runs the mapper's cleanup
		mouse(MouseEvent.MOUSE_MOVED, 0, 0);
		world.tick();
		// The move to (0, 0) would still have reached the global moved listener had it outlived
		// the removal; the empty log shows it did not.
		assertEquals(0, got.size());
	}
	
	@Test
	public void worldV1ActorUnderPointerGetsMouseEventsAndTheWorldKeyEvents() {
		net.sf.oblatec.game.world.v1.impl.DefaultWorld w = new net.sf.oblatec.game.world.v1.impl.DefaultWorld();
		net.sf.oblatec.game.world.v1.Actor a = new net.sf.oblatec.game.world.v1.Actor("a");
		a.getPosition().setLocation(10, 10);
		a.setRenderer(new net.sf.oblatec.game.world.v1.renderer.RenderPieceRenderer<>(
				new RectangleRenderer(Color.RED, 20, 20)));
		w.addActor(a);
		// Logs the requester, the event name and the point carried by the MouseEvent. The two
		// registrations below narrow it to clicks and entries by name, while the key listener
		// takes every KeyEvent name.
		WListener l = (req, e) -> got.add(req + " " + e.getName() + " " + e.getData(MouseEvent.class).getPoint());
		a.registerListener(l, MouseEvent.class, "MOUSE_CLICKED");
		a.registerListener(l, MouseEvent.class, "MOUSE_ENTERED");
		a.registerListener((req, e) -> got.add(e.getName() + " " + e.getData(KeyEvent.class).getKeyChar()), KeyEvent.class);
		// Without a WorldInput, each mapper needs setWorld and its own component registration.
		MouseMapper m = new MouseMapper(new DefaultWorldRenderer(w));
		m.setWorld(w);
		m.registerWithComponent(comp);
		KeyMapper k = new KeyMapper();
		k.setWorld(w);
		JPanel keys = new JPanel();	// (headless: key events reach no unfocused component)
		k.registerWithComponent(keys);
		mouse(MouseEvent.MOUSE_CLICKED, 15, 15);
		// The entry is logged before the click, since the pointer first has to enter the box at
		// (10, 10), and the typed key follows both.
		keys.getKeyListeners()[0].keyTyped(new KeyEvent(keys, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'q'));
		w.tick();
		assertEquals("[Actor a MOUSE_ENTERED java.awt.Point[x=15,y=15], Actor a MOUSE_CLICKED java.awt.Point[x=15,y=15], KEY_TYPED q]",
				got.toString());
	}
}
