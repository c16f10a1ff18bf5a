/*
 * Height grid holding units and light sources. As a MoveVeto it accepts moves only inside its
 * bounds.
 */
package net.sf.oblatec.game.v1.terrain;

import net.sf.oblatec.game.v1.physics.MoveVeto;

/**
 * A simple byte heightmap class 
 */
public class TerrainMap 
	implements MoveVeto
{

	public final int MAP_X;
	public final int MAP_Y;
	public final byte[][] heightMap;
	public LightSource[] lightSources;
	
	public Unit[] units;
	
	
	public TerrainMap(int dim_x, int dim_y, byte[][] map) {
		this.MAP_X = dim_x;
		this.MAP_Y = dim_y;
		this.heightMap = map;
	}

	@Override
	public boolean allowMoveTo(double x, double y, double z) {
		// Heights are not consulted, and the upper bounds are inclusive, so x equal to MAP_X
		// passes.
		if ((z < 0) ||  (x < 0) || (y < 0) || 
				(x > this.MAP_X) || (y > this.MAP_Y)) {
			return false;
		}
		return true;
	}
	
}
