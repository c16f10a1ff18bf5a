/*
 * Draws an actor as a set of decals placed relative to the actor's position, and answers hit tests
 * and visible area from a cached rectangle that bounds all decals. The cache is refreshed only by
 * setDecals or updateBounds, so decals changed in place need an updateBounds call before hit tests
 * match them.
 */
package net.sf.oblatec.game.world.v1.decal;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import net.sf.oblatec.game.world.v1.Actor;
import net.sf.oblatec.game.world.v1.ActorRenderer;

public class ActorDecalRenderer implements ActorRenderer {
	
	private Decal[] decals;
	/**
	 * Union of the decal rectangles in decal-local coordinates; null before decals are set, or
	 * when the array is null or empty.
	 */
	private Rectangle2D bounds;
	
	
	/**
	 * Uninitialized
	 */
	public ActorDecalRenderer() {
		// uninitialized
	}
	
	/**
	 * Delegates to {@link #setDecals(Decal[])}
	 */
	public ActorDecalRenderer(Decal[] decals) {
		setDecals(decals);
	}
	
	public void setDecals(Decal[] decals) {
		this.decals = decals;
		updateBounds();
	}
	
	public Decal[] getDecals() {
		return decals;
	}
	
	public void updateBounds() {
		bounds = DecalRenderUtil.createBounds(getDecals());
	}
	
	@Override
	public boolean containsPoint(Actor a, Point2D p) {
		if (bounds == null) {
			return false;
		}
		Point2D ap = translate(a);
		return bounds.contains(p.getX()-ap.getX(), p.getY()-ap.getY());
	}
	
	@Override
	public Rectangle getVisibleArea(Actor a) {
		if (bounds == null) {
			return null;
		}
		Point2D ap = translate(a);
		Rectangle2D b = new Rectangle2D.Double(
				bounds.getX()+ap.getX(), bounds.getY()+ap.getY(),
				bounds.getWidth(), bounds.getHeight());
		// getBounds rounds outward to the smallest enclosing integer rectangle.
		return b.getBounds();
	}
	
	@Override
	public void render(Actor a, Graphics2D g) {
		Point2D ap = translate(a);
		DecalRenderUtil.render(ap.getX(), ap.getY(), g, getDecals());
	}
	
	
	protected Point2D translate(Actor a) {
		return a.getPosition();
	}
	
}
