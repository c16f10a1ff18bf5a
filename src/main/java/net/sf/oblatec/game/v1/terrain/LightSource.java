/*
 * A coloured light whose position and colour each drift over time, driven by its own Motion.
 * Position changes go through moveBy and moveLight, which clamp r, g, b to 0..1 and recompute the
 * unit vector toward the light. Colour drift adds colorMotion's velocities straight onto r, g, b.
 * updateTimeTick runs both motions once per tick.
 */
package net.sf.oblatec.game.v1.terrain;

import net.sf.oblatec.game.v1.physics.Motion;
import net.sf.oblatec.game.v1.physics.Movable;
import net.sf.oblatec.game.v1.physics.TimeUpdate;

public class LightSource
	implements Movable, TimeUpdate
{

	double x = 1.0;
	double y = 0.10f;
	double z = -1;
	
	public float r = 0.2f;
	public float g = 0.2f;
	public float b = 0.0f;
	
	// unit vector in the direction of the source position...
	//TODO: make folwwings cache-aligned
	public double lightSourceNX;
	public double lightSourceNY;
	public double lightSourceNZ;

	/**
	 * The constructor caps X and Y at ±0.1 acceleration and ±1 speed. Z limits are 0, so ticks
	 * never change z.
	 */
	public Motion motion = new Motion();
	/**
	 * Its X, Y, Z axes drive r, g, b, each limited to ±0.1 acceleration and ±1 velocity.
	 */
	public Motion colorMotion = new Motion();
	
	
	public LightSource(double x, double y, double z, float r, float g, float b) {
		super();
		this.x = x;
		this.y = y;
		this.z = z;
		this.r = r;
		this.g = g;
		this.b = b;
		
		motion.maxAccelX = 0.1;
		motion.maxAccelY = 0.1;
		motion.maxAccelZ = 0.0;

		motion.minAccelX = -0.1;
		motion.minAccelY = -0.1;
		motion.minAccelZ = 0.0;

		motion.maxVelX = 1;
		motion.maxVelY = 1;
		motion.maxVelZ = 0.0;

		motion.minVelX = -1;
		motion.minVelY = -1;
		motion.minVelZ = 0.0;
		
		colorMotion.maxAccelX = 0.1;
		colorMotion.maxAccelY = 0.1;
		colorMotion.maxAccelZ = 0.1;
		colorMotion.minAccelX = -0.1;
		colorMotion.minAccelY = -0.1;
		colorMotion.minAccelZ = -0.1;
		colorMotion.maxVelX = 1;
		colorMotion.maxVelY = 1;
		colorMotion.maxVelZ = 1;
		colorMotion.minVelX = -1;
		colorMotion.minVelY = -1;
		colorMotion.minVelZ = -1;
	}

	
	public void moveBy(double deltaX, double deltaY, double deltaZ) {
		moveLight(this.x + deltaX, this.y + deltaY, this.z + deltaZ);
	}
	
	public void moveLight(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		
		normalizeLight();
	}

	//TODO: motion instead?, to get the velocities?
	public void setLightSourceColor(float r, float g, float b) {
		this.r = r;
		this.g = g;
		this.b = b;
		
		normalizeLight();
	}
	
	/**
	 * There is no clamping here, so colours may leave 0..1 until the next normalizeLight call.
	 */
	public void moveLightSourceColor(Motion m) {
		this.r += m.velX;
		this.g += m.velY;
		this.b += m.velZ;
	}

	protected void normalizeLight() {
		if (this.r < 0) {
			this.r = 0;
		} else if (this.r > 1) {
			this.r = 1;
		}
		if (this.g < 0) {
			this.g = 0;
		} else if (this.g > 1) {
			this.g = 1;
		}
		if (this.b < 0) {
			this.b = 0;
		} else if (this.b > 1) {
			this.b = 1;
		}
		// For example, (0.5, 0.5, -1) gives a dist of about 1.2247 and a unit vector of about
		// (0.408, 0.408, -0.816).
		float dist = (float) Math.sqrt(x*x + y*y + z*z);
		this.lightSourceNX = x/dist;
		this.lightSourceNY = y/dist;
		this.lightSourceNZ = z/dist;
	}


	/* (non-Javadoc)
	 * @see net.sf.oblatec.game.v1.physics.TimeUpdate#updateTimeTick()
	 */
	@Override
	public void updateTimeTick() {
		// move our light around a bit...
		this.motion.updateTimeTick();
		// This goes through moveBy and normalizeLight, so it also clamps the colours left out of
		// range by the previous tick's drift.
		this.motion.updatePosition(this);

		this.colorMotion.updateTimeTick();
		// no updatePosition() for colors
		this.moveLightSourceColor(this.colorMotion);

		// adjust accel?
		{
			double ar = colorMotion.accelX;
			double ag = colorMotion.accelY;
			double ab = colorMotion.accelZ;
			if ((this.r > 1f) || (this.r < 0)) {
				ar = -ar;
			}
			if ((this.g > 1f) || (this.g < 0)) {
				ag = -ag;
			}
			if ((this.b > 1f) || (this.b < 0)) {
				ab = -ab;
			}
			// accelerate adds its arguments. An in-range channel therefore has its acceleration
			// doubled (then held to ±0.1), and an out-of-range one has it set to 0; for example,
			// accelX 0.03 with r = 1.02 ends at 0.
			colorMotion.accelerate(ar,ag,ab);
		}
	}
		
}
