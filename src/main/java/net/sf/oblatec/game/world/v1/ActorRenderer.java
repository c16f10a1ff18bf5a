package net.sf.oblatec.game.world.v1;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * Actor renderer's render the "image" of an actor.  A different manner of
 * rendering, let's say in perspective transposed or in a 3D environment would
 * require another renderer.
 */
public interface ActorRenderer
{
	/**
	 * A fixed 600 by 400 area anchored at 0,0. It is one constant shared by every implementation
	 * of this interface.
	 */
	public static final Rectangle SCREEN_SIZE = new Rectangle(0,0,600,400);
	
	
	/**
	 * Returns the area of the {@link Actor} that is visible when rendered.
	 * This is used to evaluate the visibility of {@link Actor}-rendered items 
	 * on the screen in question.
	 */
	Rectangle getVisibleArea(Actor actor);
	
	/**
	 * Render the actor.
	 * @param g is the context to draw into.
	 */
	void render(Actor actor, Graphics2D g);
	
	/**
	 * @return <code>true</code> if the point p is part of the
	 * picture that is visibly seen via render().
	 */
	boolean containsPoint(Actor actor, Point2D p);
}
