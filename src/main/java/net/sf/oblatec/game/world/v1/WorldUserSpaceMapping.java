package net.sf.oblatec.game.world.v1;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Maps integer user-space points into world coordinates and to the actors found there.
 */
public interface WorldUserSpaceMapping
{
	/**
	 * @return the {@link Actor} at the point.
	 */
	Actor getActorAtPoint(Point2D p);
	
	/**
	 * Translate the integer coordinate to a world position.
	 */
	Point2D translateToWorld(Point p);
}
