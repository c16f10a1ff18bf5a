package net.sf.oblatec.game.v1.physics;

public class Motion
	implements TimeUpdate
{

	public double accelX;
	public double accelY;
	public double accelZ;
	
	public double velX;
	public double velY;
	public double velZ;
	
	// how much slowdown?  Negative numbers!
	public double minAccelX;
	public double minAccelY;
	public double minAccelZ;

	// how much speedup?
	public double maxAccelX;
	public double maxAccelY;
	public double maxAccelZ;
	
	// how slow can we go?  Negative numbers!
	public double minVelX;
	public double minVelY;
	public double minVelZ;
	
	// how fast can we go?
	public double maxVelX;
	public double maxVelY;
	public double maxVelZ;
	

	/**
	 * If true, then every tick, we approach zero, in addition
	 * to all the velocities being applied.
	 */
	public boolean approachZero=false;
	
	
	/**
	 * Adds the deltas, then clamps each axis into [min, max]. For example, 0.08 + 0.05 with a max
	 * of 0.1 gives 0.1.
	 */
	public void accelerate(double deltaX, double deltaY, double deltaZ) {
		accelX += deltaX;
		accelY += deltaY;
		accelZ += deltaZ;
		if (accelX > maxAccelX) {
			accelX = maxAccelX;
		} else if (accelX < minAccelX) {
			accelX = minAccelX;
		}
		if (accelY > maxAccelY) {
			accelY = maxAccelY;
		} else if (accelY < minAccelY) {
			accelY = minAccelY;
		}
		if (accelZ > maxAccelZ) {
			accelZ = maxAccelZ;
		} else if (accelZ < minAccelZ) {
			accelZ = minAccelZ;
		}
	}

	/**
	 * Sets a new tick.  Update the velocity
	 */
	public void updateTimeTick() {
		// slow down...
		if (approachZero) {
			// The negated velocity is added to the acceleration, and that change persists. For
			// example, velX 0.5 with limits of ±0.1 drives accelX to -0.1.
			accelerate(-velX, -velY, -velZ);
		}
		
		// Velocity gains the current acceleration first and is clamped per axis afterwards.
		velX += accelX;
		if (velX > maxVelX) {
			velX = maxVelX;
		} else if (velX < minVelX) {
			velX = minVelX;
		}
		
		velY += accelY;
		if (velY > maxVelY) {
			velY = maxVelY;
		} else if (velY < minVelY) {
			velY = minVelY;
		}
		
		velZ += accelZ;
		if (velZ > maxVelZ) {
			velZ = maxVelZ;
		} else if (velZ < minVelZ) {
			velZ = minVelZ;
		}
	}
	
	/**
	 * Uses the velocity from the last updateTimeTick, so call that first.
	 */
	public void updatePosition(Movable pu) {
		pu.moveBy(velX, velY, velZ);
	}
}
