package net.sf.oblatec.game.animation.v1.action;

import java.awt.Point;

import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;

/**
 * This action performs a linear movement from wherever the actor starts to a
 * terminating position.  The movement follows the <em>shortest vector</em> to
 * the ending position and moves this amount at the given velocity.
 * 
 */
public class LinearMovementAction implements Action
{
	static final double EPSILON = 0.000000001;
	
	private final double velocity;
	private final Point endPosition;
	/** the parts of a step that a whole pixel has not yet taken up */
	private double restX, restY;
	
	
	public LinearMovementAction(double velocity, Point endPosition)
	{
		this.velocity = velocity;
		this.endPosition = endPosition;
	}
	
	
	public boolean perform(Actor a)
	{
		// if we are there, get out!
		Point here = a.getPosition();
		if (here.x == this.endPosition.x && here.y == this.endPosition.y)
		{
			return false;
		}
		
		// the last step stops on the end position
		if (here.distance(endPosition) <= velocity)
		{
			// Within one step of the end, snap onto it rather than step past.
			here.setLocation(endPosition);
			return false;
		}
		double[] vector = movePoint(	new double[2], 
										a.getPosition(), endPosition,
										velocity);
		
		// Fractions carry over between ticks, so steps under one pixel still move the actor.
		// Example: 0.4 per tick gives 0, 0, then 1 with 0.2 left.
		restX += vector[0];
		restY += vector[1];
		here.x += (int)restX;
		here.y += (int)restY;
		// The int cast truncates toward zero, so negative remainders stay negative: -1.2 moves -1
		// and keeps -0.2.
		restX -= (int)restX;
		restY -= (int)restY;
		
		// see if we're done now
		return ( here.x != this.endPosition.x || here.y != this.endPosition.y);
	}
	
	
	/** Takes the given vector and normalizes it for the given distance.
	 * The slope can be interpreted as a vector with a magnitude of 1.  BUT, if
	 * the given velocity is 0, then the vector will instead be 0,0 (zero
	 * movement).
	 * @param vector an array of length 2 that will be updated with the
	 * normalized slope vector's value.
	 * @returns the passed-in vector
	 * @throws ArrayIndexOutOfBoundsException if vector is shorter than 2.
	 */
	public static double[] movePoint(double[] vector, 
								Point start, Point end,
								double velocity)
	{
		// Coincident start and end give (0,0) whatever the velocity.
		normalizeVector(vector, start, end);
		vector[0] *= velocity;
		vector[1] *= velocity;
		
		return vector;
	}
	
	
	/**
	 * Normalizes the vector between the start Point and end Point into a vector
	 * (a 2-element Array, 0=x and 1=y) of a magnitude of 1.
	 * @param result an Array in which to store the result.  Must be at least of
	 * length 2.
	 * @return if the result of start and end have zero (or 
	 * almost zero) distance, the result will be the (0, 0) vector.
	 */
	public static double[] normalizeVector(double[] result,
											Point start, Point end)
	{
		double slopeX = end.getX() - start.getX();
		double slopeY = end.getY() - start.getY();
		
		// find its magnitude so we can make it a unit vector (magn 1)
		double magnitude = Math.sqrt(
				(slopeX * slopeX) + (slopeY * slopeY)
				);
		
		// BUT, watch for 0 magnitude...
		if (Math.abs(magnitude) < EPSILON)
		{
			// A zero-length vector becomes (0,0) instead of dividing by a near-zero magnitude.
			result[1] = 0;	result[0] = 0;
		}
		else
		{
			// normalize to find the dx/dy steps to take
			result[0] = slopeX / magnitude;
			result[1] = slopeY / magnitude;
		}
		
		return result;
	}
}
