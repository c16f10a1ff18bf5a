package net.sf.oblatec.game.animation.v1.action;

import java.awt.Point;
import java.awt.Rectangle;

import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;

/**
 * This action performs a linear movement from wherever the actor starts to a
 * terminating position.  The movement has an initial velocity and accelerates
 * to a given speed, deaccelerating when in reach to stopping.  Maybe this
 * should be called "AccelDeccel" instead...
 * 
 */
public class AcceleratorMovementAction implements Action
{
	static final double EPSILON = 0.000000001;
	
	/** The maximum acceleration; never negative.
	 */
	private final double speedUp;
	
	/** The actual value of the maximum slow down the unit can make when
	 * stopping.  Always negative (or zero).
	 */
	private final double slowDown;
	
	/** The ultimate maximum speed to move at (not necesarily reached).
	 */
	private final double maxSpeed;
	
	/** The position to stop this move.
	 */
	private final Point endPosition;
	
	/** The current velocity X and Y values to move in.
	 */
	protected final double[] currentVelocity;
	
	
	/**
	 * Stores the actual values.
	 * @param speedUp the maximum acceleration for the actor to move.  A value
	 * of zero (or near zero) always means the actor will move as a constant
	 * velocity.  Must be non-negative.
	 * @param slowDown the magnitude of the maximum deacceleration for the actor
	 * to <em>stop</em> from the given speed.  Its sign is ignored.
	 * @param initVelocityX the initial velocity, x-axis.
	 * @param initVelocityY the initial velocity, y-axis.
	 * @param maxSpeed the maximum speed the actor will move at.
	 * @param endPosition the position the actor will stop moving at.
	 * 
	 * @throws IllegalArgumentException if speedUp or maxSpeed is negative, or
	 * if maxSpeed is near zero.
	 */
	public AcceleratorMovementAction(
				double speedUp, double slowDown, 
				double initVelocityX, double initVelocityY,
				double maxSpeed, Point endPosition
				)
	{
		if (speedUp < 0)
		{
			throw new IllegalArgumentException("negative speedUp");
		}
		if (maxSpeed < 0)
		{
			throw new IllegalArgumentException("negative maxSpeed");
		}
		if (slowDown > 0)
		{
			slowDown = -slowDown;
		}
		if (Math.abs(maxSpeed) < EPSILON)
		{
			throw new IllegalArgumentException("near zero maxVelocity");
		}
		
		this.speedUp = speedUp;
		this.slowDown = slowDown;
		this.maxSpeed = maxSpeed;
		this.endPosition = endPosition;
		
		this.currentVelocity = new double[] { initVelocityX, initVelocityY };
	}
	
	
	/**
	 * Performs one step of moving the actor.  If stopping, will slow down one
	 * tick.
	 * @pre Actor is in an area that can be stopped from (ie its speed is
	 * reachable from the maximum speed using its deacceleration rate)
	 */
	public boolean perform(Actor a)
	{
		// if we are there, get out!
		Point here = a.getPosition();
		if (here.x == this.endPosition.x && here.y == this.endPosition.y)
		{
			return false;
		}
		
		// our algorithm:
		
		// 1. calculate if we should deaccel
		// 2. calc the direction to move in
		// 3. calc the currentVelocity (using deaccel rate)
		// 4. cap at maximum
		// 5. calculate new position
		// 6. fix 'past-the-end' to halt
		
		// get some info on our distance away
		double[] pointDistance = new double[] {
				Math.abs(this.endPosition.getX() - a.getPosition().getX()),
				Math.abs(this.endPosition.getY() - a.getPosition().getY())
				};
		double[] vector = getNormalizedVectorToEnd(a.getPosition());
		
		boolean ret = true;
		boolean doSlowDown = shouldDeccelerate(pointDistance, 
												this.currentVelocity, 
												this.slowDown);
		double accel = 0;
		double delta = 0;
		if (doSlowDown)
		{
			accel = this.slowDown;
			delta = 0;
		}
		else
		{
			accel = this.speedUp;
			delta = this.maxSpeed;
		}
		double m0 = this.currentVelocity[0] + vector[0] * accel;
		double m1 = this.currentVelocity[1] + vector[1] * accel;
		// if either magnitude is over the delta, cap at the max... (or 0 if
		// slowing down)
		if (Math.signum(m0 - delta) != Math.signum(currentVelocity[0] - delta))
		{
			// gone past max velocity of delta, cap
			m0 = delta;
		}
		if (Math.signum(m1 - delta) != Math.signum(currentVelocity[1] - delta))
		{
			m1 = delta;
		}
		
		currentVelocity[0] = m0;
		currentVelocity[1] = m1;
		
		// now calculate movement
		int thereX = (int)(here.getX() + currentVelocity[0]);
		int thereY = (int)(here.getY() + currentVelocity[1]);
		
		// lastly, lets see if we moved up past our stop and if so, stop at it
		if (crosses(	here.x, here.y,
						thereX, thereY))
		{
			thereX = this.endPosition.x;
			thereY = this.endPosition.y;
			ret = false;
		}
		
		here.x = thereX;
		here.y = thereY;
		
		return ret;
	}
	
	
	/**
	 * Helper routine that ensures mre EPSILON plus calculating the
	 * <em>normalized vector</em>, a vector of magnitude <code>1</code> that
	 * points in the direction of movement, which we can then scale to <tt>max
	 * velocity</tt>.
	 * @return if either value is zero (or near zero), the corresponding value
	 * will be set at EPSILON (negative EPSILON if it was negative).
	 */
	protected double[] getNormalizedVectorToEnd(Point p)
	{
		double[] ret = LinearMovementAction.normalizeVector(
											new double[2], 
											p, 
											this.endPosition);
		for (int i = 0; i < ret.length; i++)
		{
			if (ret[i] < EPSILON && ret[i] > -EPSILON)
			{
				if (ret[i] < 0)
				{
					ret[i] = -EPSILON;
				}
				else
				{	ret[i] = EPSILON;	}
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Gets whether or not if during this movement, we crossed the same point we
	 * want (in which case we should halt after this movement).
	 */
	protected boolean crosses(int x1, int y1, int x2, int y2)
	{
		int temp;
		
		if (x1 > x2)
		{
			temp = x1; x1 = x2; x2 = temp;
		}
		if (y1 > y2)
		{
			temp = y1; y1 = y2; y2 = temp;
		}
		
		return new Rectangle(	x1, y1,
								x2 - x1, y2 - y1
								).contains(this.endPosition);
	}
	
	
	/**
	 * Determines if we <em>definitely</em> should break soon (based on the known
	 * distance available to travel and the maximum deacceleration rate.
	 */
	static boolean shouldDeccelerate(	double[] distanceParts, 
										double[] currentVelocity, 
										double maxDeccelerate)
	{
		assert (maxDeccelerate < 0);
		
		double distance = Math.sqrt(
				distanceParts[0] * distanceParts[0] +
								distanceParts[1] * distanceParts[1]);
		double speed = Math.sqrt(
				currentVelocity[0] * currentVelocity[0] +
				currentVelocity[1] * currentVelocity[1]);
		
		// now, calculate how far it travels while stopping
		double travelDistance = breakDistance(speed, maxDeccelerate);
		
		// now, return based on its length to travel
		boolean ret = ( travelDistance >= distance);
		
		return ret;
	}
	
	
	/** Performs the breakdown distance.
	 * @param currentVelocity the ABSOLUTE VALUE of the current velocity.
	 * @param maxBreak the maximum amount to decrement by (negative).
	 */
	public static double breakDistance(double currentVelocity, double maxBreak)
	{
		if (currentVelocity < 0)
		{
			return 0;
		}
		
		// number of ticks needed to stop, rounded to the nearest whole tick
		int breakTicks = (int)(-currentVelocity / maxBreak + 0.5);
		
		double travelDistance = 0;
		if (breakTicks <= 0)
		{
			// no tick? no distance
			travelDistance = 0;
		}
		else if (breakTicks == 1)
		{
			// case where N = 1: n = 0:
			travelDistance = currentVelocity;
		}
		else if (breakTicks == 2)
		{
			// case where N = 2: n = 0 to 1: v + 0 * Delta + v + 1 * Delta = 2v + Delta...
			travelDistance = 2 * currentVelocity + maxBreak;
		}
		else
		{
			// W = nv + ((n-1)(n-2) * M / 2)
			travelDistance = breakTicks * currentVelocity
					+ maxBreak * ((breakTicks-1) * (breakTicks-2) / 2);
		}
		return travelDistance;
	}
	
	
}
