package net.sf.oblatec.game.animation.v1;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * This provides the actual painting methods for an {@link Actor} to be 
 * displayed on the {@link World}.
 */
public interface ActorRenderer {

	/** the screen size. */
	public static final Rectangle SCREEN_SIZE = new Rectangle(0, 0, 600, 400);
	
	/**
	 * What part of the {@link World} do we need to repaint?
	 * @param a the actor that is being painted
	 * @return the size of the rectangle of what is viewable
	 */
	public Rectangle getVisibleArea (Actor a);
	
	
	/**
	 * Paint the actor on the graphics object.  You can assume the painting
	 * will be visible.
	 * @param a the actor to paint (for instance, to get its position)
	 * @param g the graphics instance to paint on.
	 */
	public void render (Actor a, Graphics2D g);
	
	
	/**
	 * Check to see if the particular point is inside this actor's 
	 * non-transparent space.  This allows for ovoid shapes, for instance.
	 * @param a the actor to check. 
	 * @param loc the point to check, in world coords.
	 * @return if the renderer 'contains' the point, given the actor's 
	 *   position, in world coords.
	 */
	public boolean containsPoint (Actor a, Point2D loc);
	
}
