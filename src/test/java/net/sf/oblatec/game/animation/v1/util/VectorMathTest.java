/*
 * Holds unit tests for the animation helpers. AcceleratorMovementAction and LinearMovementAction
 * must end exactly on their end points within a bounded number of steps. LabelRenderer must not
 * change its raw bounds when asked for bounds at a point. ChainedAffineTransformFilterRenderer
 * must apply its transforms in array order and leave the Graphics transform as it found it.
 */
package net.sf.oblatec.game.animation.v1.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.junit.Test;

import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.action.AcceleratorMovementAction;
import net.sf.oblatec.game.animation.v1.action.LinearMovementAction;
import net.sf.oblatec.game.animation.v1.renderer.ChainedAffineTransformFilterRenderer;
import net.sf.oblatec.game.animation.v1.renderer.LabelRenderer;
import net.sf.oblatec.game.animation.v1.renderer.RectangleRenderer;

public class VectorMathTest {
	
	/** Moves an actor from start until the action ends there; returns the steps taken. */
	private static int move(Point start, Point end, double vx, double vy) {
		Actor a = new Actor();
		a.getPosition().setLocation(start);
		AcceleratorMovementAction act = new AcceleratorMovementAction(0.7, 0.3, vx, vy, 6, end);
		// The count starts at 1 so the final perform that returns false is counted; the assert
		// fails the test at 1000 steps.
		int steps = 1;
		while (act.perform(a))
			assertTrue("never stops", ++steps < 1000);
		assertEquals(end, a.getPosition());
		return steps;
	}
	
	@Test
	public void acceleratorMovementStopsExactlyOnItsEndPoint() {
		move(new Point(300, 200), new Point(100, 50), 0, 0);
		move(new Point(50, 400), new Point(50, 200), 0, -4);
		// a step past the end point is cut there and ends the move
		assertEquals(1, move(new Point(50, 400), new Point(50, 390), 0, -30));
	}
	
	@Test
	public void labelBoundsPlacedAtAPointLeaveTheRawBoundsInPlace() {
		LabelRenderer label = new LabelRenderer(new Font("Dialog", Font.PLAIN, 12), Color.BLACK, "label");
		Rectangle raw = label.getRawBounds().getBounds();
		Shape at = label.getBounds(new Point(50, 60));
		label.getBounds(new Point(200, 100));
		// Two calls at different points leave the raw bounds equal to those read first, and the
		// first shape still lies at (50, 60).
		assertEquals(raw, label.getRawBounds());
		assertEquals(new Point(50, 60), at.getBounds().getLocation());
	}
	
	@Test
	public void linearMovementEndsOnItsEndPoint() {
		// a step longer than the way left, and steps under a pixel
		double[] velocities = { 3, 0.5 };
		for (double v : velocities) {
			Actor a = new Actor();
			LinearMovementAction act = new LinearMovementAction(v, new Point(10, 1));
			int steps = 1;
			while (act.perform(a))
				assertTrue("never stops", ++steps < 1000);
			assertEquals(new Point(10, 1), a.getPosition());
		}
	}
	
	@Test
	public void transformChainAppliesTheFirstTransformFirst() {
		BufferedImage img = new BufferedImage(80, 10, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// The Graphics starts translated by 1 across, which the renderer must keep and restore.
		g.translate(1, 0);
		ChainedAffineTransformFilterRenderer r = new ChainedAffineTransformFilterRenderer(
			new RectangleRenderer(Color.WHITE, 1, 1));
		r.setTransformChain(new AffineTransform[] {
			AffineTransform.getScaleInstance(10, 1), AffineTransform.getTranslateInstance(5, 0) });
		r.render(new Point(2, 0), g);	// x: 2 * 10 + 5 + 1 = 26 .. 36
		assertEquals(0xFFFFFFFF, img.getRGB(26, 0));
		assertEquals(0xFFFFFFFF, img.getRGB(35, 0));
		// Pixels 25 and 36 stay black, just outside the drawn span on either side.
		assertEquals(0xFF000000, img.getRGB(25, 0));
		assertEquals(0xFF000000, img.getRGB(36, 0));
		assertEquals(new AffineTransform(1, 0, 0, 1, 1, 0), g.getTransform());	// g unchanged
	}
}
