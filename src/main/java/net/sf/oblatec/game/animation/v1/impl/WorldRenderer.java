package net.sf.oblatec.game.animation.v1.impl;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.ActorRenderer;
import net.sf.oblatec.game.animation.v1.World;
import net.sf.oblatec.game.triplebuffer.v2.Renderer;

/**
 * Default renderer class that handles the top level Actors within the
 *   World, and the transposition of the World's frame of reference, to the
 *   containing Component's frame of reference.
 */
public class WorldRenderer implements Renderer {
	
	
	/** The World object that is being rendered by this. */
	private final World world;
	
	/**
	 * A Transform from world co-ordinates to screen co-ordinates.
	 */
	private AffineTransform world2screen = null;
	
	/**
	 * A Transform from screen co-ordinates to world co-ordinates.
	 */
	private AffineTransform screen2world = null;
	
	public WorldRenderer(World world) {
		this.world = world;
	}
	
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	public World getWorld() {
		return world;
	}
	
	/**
	 * Draws the visible actors in ascending z-order, so higher z-orders paint over lower ones.
	 * Always returns null.
	 */
	public Rectangle render(BufferedImage img, Graphics2D g) {
		Collection<Actor> actors = sortAndClipActors(world.getActors());
		// actors is an iteration in sorted order
		
		if (world2screen != null) {
			// switch to the world frame, clipped to the screen area
			g.setTransform(world2screen);
			// The transform is set first, so this clip is in world units: the screen area shrunk
			// by one unit on each side. Until windowChangedSize has run, neither transform nor
			// clip is set.
			g.setClip(ActorRenderer.SCREEN_SIZE.x + 1,
					ActorRenderer.SCREEN_SIZE.y + 1,
					ActorRenderer.SCREEN_SIZE.width - 2,
					ActorRenderer.SCREEN_SIZE.height - 2);
		}
		
		Iterator iter = actors.iterator();
		while (iter.hasNext()) {
			Actor a = (Actor) iter.next();
			a.render(g);
		}
		return null;
	}
	
	/**
	 * Before the first windowChangedSize there is no inverse, and the point is only copied.
	 */
	public Point translateToWorld(Point screen) {
		Point ret;
		if (screen2world != null) {
			double[] src = new double[]{
					screen.getX(), screen.getY(),
					0, 0
			};
			// Reads the point from src[0..1] and writes the result into src[2..3] of the same
			// array.
			screen2world.transform(src, 0, src, 2, 1);
			// The casts truncate toward zero, so 12.9 becomes 12 and -0.4 becomes 0.
			ret = new Point((int) src[2], (int) src[3]);
		} else {
			ret = new Point(screen);
		}
		return ret;
	}
	
	protected Collection<Actor> sortAndClipActors(Collection<Actor> actors) {
		// Actors with equal z-order and equal hashCode compare as equal, and only the first of
		// them is kept.
		SortedSet<Actor> ret = new TreeSet<>(ZORDER_ACTOR_COMPARATOR);
		Iterator iter = actors.iterator();
		while (iter.hasNext()) {
			Actor a = (Actor) iter.next();
			if (a.isVisible(ActorRenderer.SCREEN_SIZE)) {
				ret.add(a);
			}
		}
		return ret;
	}
	
	/**
	 * Fits the screen area into the window with one uniform scale and centers the spare space. For
	 * a 400x300 area in an 800x400 window, scale is 4/3, the world spans about 533x400, and it
	 * shifts about 133 right and 0 down.
	 */
	public void windowChangedSize(Dimension newSize) {
		// width scaling required
		double scaleX = newSize.getWidth() / ActorRenderer.SCREEN_SIZE.getWidth();
		double scaleY = newSize.getHeight() / ActorRenderer.SCREEN_SIZE.getHeight();
		
		double scale; // overall scale
		if (scaleX < scaleY) {
			// take the horizontal scale, center the vertical
			scale = scaleX;
		} else {
			// take the vertical scale, center the horizontal
			scale = scaleY;
		}
		
		// get the size of the scaled world, measured in screen coordinates
		double width = ActorRenderer.SCREEN_SIZE.getWidth() * scale;
		double height = ActorRenderer.SCREEN_SIZE.getHeight() * scale;
		
		// transposition needed (pixels)
		double transposeX = (newSize.getWidth() - width) / 2;
		double transposeY = (newSize.getHeight() - height) / 2;
		
		// Translate then scale gives screen = world * scale + transpose.
		world2screen = new AffineTransform();
		world2screen.translate(transposeX, transposeY);
		world2screen.scale(scale, scale);
		
		try {
			// A window with zero width or height gives scale 0, which has no inverse.
			screen2world = world2screen.createInverse();
		} catch (NoninvertibleTransformException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public Actor getActorAtPoint(Point p) {
		// we need to iterate through the collection in reverse, topmost first
		Collection<Actor> actors = sortAndClipActors(world.getActors());
		int count = actors.size();
		Actor[] backwards = new Actor[count];
		
		Iterator iter = actors.iterator();
		int i = count;
		// Fills the array from the end, so index 0 holds the highest z-order and the first match
		// is the topmost actor.
		while (--i >= 0) {
			assert iter.hasNext();
			backwards[i] = (Actor) iter.next();
		}
		assert !iter.hasNext();
		
		for (int j = 0; j < count; j++) {
			if (backwards[j].contains(p)) {
				return backwards[j];
			}
		}
		return null;
	}
	
	private static final ActorZOrderComparator ZORDER_ACTOR_COMPARATOR
			= new ActorZOrderComparator();
	
	
	/**
	 * Orders Actors by ascending z-order.
	 */
	static class ActorZOrderComparator implements Comparator<Actor> {
		
		/**
		 * Ties on z-order fall back to hashCode, so distinct actors at one z-order both stay in
		 * the TreeSet unless their hash codes collide.
		 */
		public int compare(Actor first, Actor second) {
			if (second.getZOrder() < first.getZOrder()) {
				return 1;
			} else if (second.getZOrder() > first.getZOrder()) {
				return -1;
			} else {
				return Integer.compare(first.hashCode(), second.hashCode());
			}
		}
	}
}
