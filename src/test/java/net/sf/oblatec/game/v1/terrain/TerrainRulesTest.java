/*
 * Checks the terrain view's derived depth and visible range, map wrapping with the height lookup,
 * Motion clamping and the terrain veto, and a Unit's per-tick animation and movement. By the
 * expected values, eyeToZ is eyeToPlane plus planeToZero plus the ground height under the view,
 * starting at 15 and 128 on a flat map.
 */
package net.sf.oblatec.game.v1.terrain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import net.sf.oblatec.game.v1.physics.Motion;
import net.sf.oblatec.game.v1.physics.Position;

public class TerrainRulesTest
{
	@Test
	public void viewSettersRecomputeDepthAndVisibleSquares()
	{
		// flat map: posZ is 0
		TerrainViewSpace v = new TerrainViewSpace(new TerrainMap(200, 200, new byte[200][200]));
		v.windowChangedSize(600, 400);
		assertEquals(143, v.eyeToZ, 1e-9);
		assertEquals(61, v.maxVisibleX);	// 600/15/100*143 + 4
		// Y uses the window height: 400 / 15 / 100 * 143 + 4 = 42.1, truncated to 42.
		assertEquals(42, v.maxVisibleY);
		// eyeToZ becomes 30 + 128 = 158, so X = 600 / 30 / 100 * 158 + 4 = 35.6, truncated to 35.
		v.setEyeToPlane(30);
		assertEquals(158, v.eyeToZ, 1e-9);
		assertEquals(35, v.maxVisibleX);
		assertEquals(25, v.maxVisibleY);
		v.setPlaneToZero(70);
		assertEquals(100, v.eyeToZ, 1e-9);
		assertEquals(24, v.maxVisibleX);
		assertEquals(17, v.maxVisibleY);
		// eyeToZ is then 30, giving Y = 400 / 30 / 100 * 30 + 4 = 8, which is raised to the floor
		// of 10.
		v.setPlaneToZero(0);
		assertEquals(10, v.maxVisibleY);	// at least 10
		v.setPlaneToZero(100000);
		assertEquals(200, v.maxVisibleX);	// at most the map
		// cx and cy stay at half the window, 300 and 200, however far the view zooms.
		assertEquals(300, v.cx);
		assertEquals(200, v.cy);
	}

	@Test
	public void viewWrapsAroundTheMapAndStandsAtTheHeightUnderIt()
	{
		byte[][] h = new byte[200][200];
		h[50][20] = 40;
		h[51][20] = 80;
		TerrainViewSpace v = new TerrainViewSpace(new TerrainMap(200, 200, h));
		// x: 100 - 450 = -350, wrapped by the 200-square width to 50; y: 100 - 80 = 20.
		v.moveBy(-450, -80);	// from (100, 100), more than the map's width back
		assertEquals(50, v.posX, 0);
		assertEquals(20, v.posY, 0);
		assertEquals(40 + 128 + 15, v.eyeToZ, 1e-9);
		// Height is interpolated between squares: a quarter of the way from 40 at x = 50 to 80 at
		// x = 51 gives 50.
		v.moveBy(0.25, 0);
		assertEquals(50 + 128 + 15, v.eyeToZ, 1e-9);
	}

	@Test
	public void motionClampsAndMovesWithinTheVeto()
	{
		Motion m = new Motion();
		m.minAccelX = m.minAccelY = -0.5;
		m.maxAccelX = m.maxAccelY = 0.5;
		m.minVelX = m.minVelY = -1;
		m.maxVelX = m.maxVelY = 1;
		// accelX 2 is clamped to the 0.5 ceiling; -0.25 is within range.
		m.accelerate(2, -0.25, 0);
		assertEquals(0.5, m.accelX, 0);
		assertEquals(-0.25, m.accelY, 0);
		// Each tick adds acceleration to velocity within the limits: velX goes 0.5, then 1, then
		// stays at 1; velY goes -0.25, -0.5, -0.75.
		m.updateTimeTick();
		m.updateTimeTick();
		m.updateTimeTick();
		assertEquals(1, m.velX, 0);
		assertEquals(-0.75, m.velY, 0);
		m.approachZero = true;
		m.updateTimeTick();	// accel += -vel, clamped
		// accelX is 0.5 - 1 = -0.5 and accelY is -0.25 + 0.75 = 0.5, both inside the limits;
		// velocity then takes them: 1 - 0.5 = 0.5 and -0.75 + 0.5 = -0.25.
		assertEquals(-0.5, m.accelX, 0);
		assertEquals(0.5, m.accelY, 0);
		assertEquals(0.5, m.velX, 0);
		assertEquals(-0.25, m.velY, 0);

		Position p = new Position();
		p.veto = new TerrainMap(10, 10, new byte[10][10]);
		p.x = 9.75;
		p.y = 5;
		m.updatePosition(p);	// x would leave the map
		// 9.75 + 0.5 = 10.25 is off the 10-wide map, so the whole step is refused and y stays at 5
		// as well.
		assertEquals(9.75, p.x, 0);
		assertEquals(5, p.y, 0);
		m.velX = -1;
		m.updatePosition(p);
		assertEquals(8.75, p.x, 0);
		assertEquals(4.75, p.y, 0);
		p.moveBy(0, 0, -1);	// below zero height
		assertEquals(0, p.z, 0);
	}

	@Test
	public void unitTickAnimatesAndMoves()
	{
		Unit u = new Unit();
		u.baseClass = new UnitClass("red", 1);
		u.pos = new Position();
		u.pos.veto = new TerrainMap(10, 10, new byte[10][10]);
		u.pos.x = u.pos.y = 5;
		u.motion = new Motion();
		u.motion.maxAccelX = u.motion.maxVelX = 1;
		u.motion.accelerate(0.25, 0, 0);
		// Velocity grows by 0.25 a tick up to maxVelX of 1, and each tick moves by the new
		// velocity, giving the sum asserted below. animFrame cycles through 0 to 5 and is back at
		// 0 on the sixth tick.
		for (int i = 1; i <= 6; i++)
		{
			u.updateTimeTick();
			assertEquals(i % 6, u.animFrame);
		}
		assertEquals(5 + 0.25 + 0.5 + 0.75 + 1 + 1 + 1, u.pos.x, 0);
	}
}
