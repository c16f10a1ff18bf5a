package net.sf.oblatec.game.animation.v1;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * An interface that defines an assisting class for the rendering of an actor.
 * 
 */
public interface ActorRenderer
{
	public static final Rectangle SCREEN_SIZE = new Rectangle(0, 0, 600, 400);
	
	
	/** This method returns the rectangle <strong>that surrounds</strong> the
	 * the visible area (the bounding box can be completely transparent!).
	 */
	public Rectangle getVisibleArea(Actor a);
	
	
	/** Draws an actor to a graphics context.
	 */
	public void render(Actor a, Graphics2D g2d);
	
	
	/** Determines if the given point is contained within the actor, given in
	 * world coordinates.
	 * @param a the actor in question
	 * @param p the coordinate point
	 * @return <code>true</code> if the point is <em>deemed to be</em> inside
	 * the actor's boundaries, <code>false</code> if not.
	 */
	public boolean containsPoint(Actor a, Point p);
	
}
