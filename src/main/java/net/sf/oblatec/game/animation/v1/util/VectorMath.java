package net.sf.oblatec.game.animation.v1.util;

import java.awt.geom.Point2D;

/**
 * Vector helpers for the movement actions.
 */
public class VectorMath {
	
	/** distances below this count as zero. */
	static final double EPSILON = 0.000000001;
	
	
	/**
	 * Normalizes the vector from start to end into a vector (0=x, 1=y) of 
	 * magnitude 1.
	 * @param result where to store the result; at least of length 2
	 * @return result; the (0, 0) vector if start and end are (almost) 
	 *   the same point
	 */
	public static double[] normalizeVector (double[] result, Point2D start, Point2D end) {
		double dx = end.getX() - start.getX();
		double dy = end.getY() - start.getY();
		// For start (0, 0) and end (3, 4) the magnitude is 5, so the result is (0.6, 0.8).
		double magnitude = Math.sqrt(dx * dx + dy * dy);
		// Guards the division below, which would give huge or NaN components for a near-zero
		// length.
		if (magnitude < EPSILON) {
			result[0] = 0;
			result[1] = 0;
		} else {
			result[0] = dx / magnitude;
			result[1] = dy / magnitude;
		}
		return result;
	}
	
	
	/**
	 * Does a move from (x1, y1) to (x2, y2) reach or pass the end point?
	 * @return if end lies in the closed box spanned by the move (a move 
	 *   along one axis included)
	 */
	public static boolean crosses (double x1, double y1, double x2, double y2, Point2D end) {
		// A move from (0, 0) to (5, 0) reaches end (3, 0): the box has zero height, so y must
		// match exactly.
		return Math.min(x1, x2) <= end.getX() && end.getX() <= Math.max(x1, x2)
				&& Math.min(y1, y2) <= end.getY() && end.getY() <= Math.max(y1, y2);
	}
}
