package net.sf.oblatec.game.animation.v1.action;

import java.awt.geom.Point2D;

import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.util.VectorMath;

/**
 * This is an {@link Action} that provides momentum toward the ending point.  
 * If it would overshoot the end, it trims/stops.
 * <p />
 * Note: This hardly accounts for very high movement rates, and may result 
 * in overshooting of the target (which is caught by the method).
 */
public class AcceleratorMovementAction implements Action {
	
	/**
	 * a near-zero value.  All absolute values less than this constant 
	 * is considered to be zero.  This makes sure that the algorithms 
	 * never divide by zero.
	 */
	static final double EPSILON = 0.000000001;

	/** rate to speed up; in velocity change per step. */
	private final double speedUp;
	
	/** rate to slow down; in velocity change per step. */
	private final double slowDown;
	
	/** maximum speed; in absoloute val. */
	private final double maxSpeed;
	
	/** where we're going; absoloute location. */
	private final Point2D endPosition;
	
	/** the current velocity; vector.  calc in init state. */
	protected final double[] currentVelocity;
	
	
	
	/**
	 * create a simple action that runs until the end position is reached.
	 */
	public AcceleratorMovementAction (double speedUp, double slowDown, 
			double initVelocityX, double initVelocityY, 
			double maxSpeed, Point2D endPosition) {
		
		if (speedUp < 0)
			throw new IllegalArgumentException("negative speedUp");
		if (maxSpeed < 0)
			throw new IllegalArgumentException("negative maxSpeed");

		// get this to be less than zero
		if (slowDown > 0)
			slowDown = -slowDown;
		
		// maxSpeed is already non-negative here, so this rejects values from 0 up to EPSILON.
		if (Math.abs(maxSpeed) < EPSILON)
			throw new IllegalArgumentException("near zero maxVelocity");
		
		this.speedUp = speedUp;
		// slowDown is stored as zero or negative; shouldDeccelerate and breakDistance take it as a
		// signed rate.
		this.slowDown = slowDown;
		this.maxSpeed = maxSpeed;
		this.endPosition = endPosition;
		
		// now build the current/variable position parts
		this.currentVelocity = new double[] {initVelocityX, initVelocityY};
	}


	
	
	
	/**
	 * {@inheritDoc}
	 */
	public boolean perform(Actor a) {
		Point2D here = a.getPosition();
		double hereX = here.getX();
		double hereY = here.getY();

		// if already at the destination, we're done.
		if ((hereX == this.endPosition.getX())  &&  
				(hereY == this.endPosition.getY()))
			return false;
		

		// Absolute parts, so shouldDeccelerate compares only the straight-line distance, not its
		// direction.
		double[] pointDistance = { 
				Math.abs(this.endPosition.getX() - a.getPosition().getX()),
				Math.abs(this.endPosition.getY() - a.getPosition().getY()) 
				};
		
		// find the vector between the current loc and the dest point
		double[] vector = getNormalizedVectorToEnd(here);
		
		
		// first - are we overshooting?
		boolean doSlowDown = shouldDeccelerate(pointDistance, 
				this.currentVelocity, 
				this.slowDown);
		
		// get the magnitude for each part of the velocity.  
		double accel;                       // the accel//decc
		double delta;                       // the possible max mag
		// Braking drives each velocity component toward 0; speeding up drives it toward maxSpeed.
		if (doSlowDown) {
			// slowing down
			accel = this.slowDown;
			delta = 0;
		} else {
			// speeding up
			accel = this.speedUp;
			delta = maxSpeed;
		}
		
		
		
		
		// and add each ordinal
		double m0 = this.currentVelocity[0] + (vector[0]*accel);
		double m1 = this.currentVelocity[1] + (vector[1]*accel);

		// what we're going for: if the control factor's sign differs 
		// from initial, set to that (min or max speed)
		if (Math.signum(m0 - delta) != 
		    Math.signum(this.currentVelocity[0] - delta)) {
			// If adding the acceleration moved a component across delta, it is clamped to delta.
			// Example: velocity 4, speedUp 2, vector part 1, maxSpeed 5 gives 6; the signs of 6-5
			// and 4-5 differ, so it becomes 5.
			m0 = delta;
		}

		if (Math.signum(m1 - delta) != 
		    Math.signum(this.currentVelocity[1] - delta)) {
			m1 = delta;
		}
		
		// now - set
		this.currentVelocity[0] = m0; 
		this.currentVelocity[1] = m1;
		
		// where we expect to be after perform 
		double thereX = hereX + this.currentVelocity[0];
		// The whole new velocity is taken as one step.
		double thereY = hereY + this.currentVelocity[1];
		
		boolean crosses = false;

		// did we pass the point?
		if (VectorMath.crosses(hereX, hereY, thereX, thereY, this.endPosition)) {
			// A step that would pass the end lands exactly on it and ends the action.
			thereX = this.endPosition.getX();
			thereY = this.endPosition.getY();
			crosses = true;
		}
		
		// Point.setLocation(double,double) rounds each coordinate to the nearest int;
		// currentVelocity keeps its fractional part.
		here.setLocation(thereX, thereY);

		// Landing exactly on the end without crossing returns true; the next perform then returns
		// false at the first check.
		return !crosses;
	}
	
	
	
	
	
	/**
	 * figure out the normalized vector from the current pos to the 
	 * 'goal' pos.  If a 0 vector, make a very small one.
	 */
	protected double[] getNormalizedVectorToEnd (Point2D p) {
		double[] ret = VectorMath.normalizeVector(
				new double[2], p, this.endPosition);
		
		// filter so we're never 0 
		for (int i=0; i<ret.length; i++) {
			// A component between -EPSILON and EPSILON becomes EPSILON with its sign; an exact 0
			// becomes +EPSILON.
			if ( (ret[i] < EPSILON) &&  (ret[i] > -EPSILON)) {
				// near-zero, push out to +/- epsilon
				if (ret[i] < 0)
					ret[i] = -EPSILON;
				else
					ret[i] = EPSILON;
			}
		}

		return ret;
	}
	
	
	

	/**
	 * determine if we should start decelerating.  Player is slowing down if 
	 * we can't fit in the remainder distance if we started deceleration
	 * @param distanceParts how far we are from the end, componentwise
	 * @param currentVelocity the current velocity of the player
	 * @param maxDeccelerate the maximum deceleration rate, as a negative value
	 */
	static boolean shouldDeccelerate (double[] distanceParts, 
			double[] currentVelocity, double maxDeccelerate) {
		
		assert maxDeccelerate < 0;
		
		double distance = Math.sqrt(
				     (distanceParts[0] * distanceParts[0])
				   + (distanceParts[1] * distanceParts[1]));
		double speed = Math.sqrt(
				     (currentVelocity[0] * currentVelocity[0])
				   + (currentVelocity[1] * currentVelocity[1]));
		
		double breakDistance = AcceleratorMovementAction
				.breakDistance(speed, maxDeccelerate);
		// Deceleration starts once the stopping distance at the current speed reaches the
		// remaining distance.
		boolean ret = (breakDistance >= distance);
		
		return ret;
	}
	
	
	
	
	/**
	 * calculates the break distance at a particular speed for a given 
	 * maximum speedup/breaking rate.  This is absoloute, so can be used 
	 * on either speedup or slow down functions.
	 * <p />
	 * Code:
	 * <pre>
	 *   currentVelocity + maxBreak
	 *   distance = currentVelocity;
	 *   while (currentVelocity > 0) {
	 *       currentVeolocity += maxBreak;
	 *       
	 *       // can't break beyond current leading direction
	 *       if (currentVelocity < 0)
	 *           currentVelocity = 0;
	 *       
	 *       distance += currentVelocity;
	 *   }
	 * </pre>
	 * @param currentVelocity the current velocity, <i>in the direction we're
	 *   breaking towards</i>
	 * @param maxBreak the maximum break rate, <i>signed to correctly change 
	 *   the velocity</i>.
	 */
	public static double breakDistance (double currentVelocity, 
			double maxBreak) {
		
		// A negative speed or a near-zero rate gives 0, so the loop below always ends. Example:
		// velocity 5, maxBreak -2 gives 3, then 3+1=4, then 4+0=4.
		if ((currentVelocity < 0)  ||  (Math.abs(maxBreak) < EPSILON))
			return 0;
		
		double velocity = currentVelocity + maxBreak, 
				distance = velocity;
		
		while (velocity > 0) {
			velocity += maxBreak;
			if (velocity < 0)
				velocity = 0;
			distance += velocity;
		}
		
		return distance;
	}
	
	
	/**
	 * given a particular velocity and distance, how much breaking is 
	 * needed to stop within that distance?
	 */
	public static double breakAmount (double currentVelocity, double distance) {
		
		// defn:
		//   d = (v*v) / ((-2)*a);
		// so:
		//   d*(-2)*a = (v*v)
		//   (-2)*a = (v*v)/d
		//   a = (-v*v)/(2*d)
		
		if (distance < EPSILON)
			throw new IllegalArgumentException("distance cannot be negative");
		// The result is negative, a deceleration: velocity 4 over distance 8 gives -16/16 = -1.
		if (currentVelocity < 0)
			return 0;
		
		// simplified:  derived off distance, absoloute
		return (0 - currentVelocity * currentVelocity) / (2 * distance);
	}
}
