/*
 * Builds a random TerrainMap. It fills a dimX by dimY byte grid with noise and smooths it twice in
 * place with a wrap-around weighted 3x3 average. It then places 1 to 2048 units and four light
 * sources, each with a random starting acceleration. Units take their z from the grid height under
 * them and use the map as their move veto.
 */
package net.sf.oblatec.game.v1.terrain;

import net.sf.oblatec.game.v1.physics.Motion;
import net.sf.oblatec.game.v1.physics.Position;

public class TerrainMapGen {
	
	public TerrainMap generate(int dimX, int dimY) {
		byte[][] heightMap = new byte[dimX][dimY];
		
		for (int i = 0; i < dimX; i++) {
			for (int j = 0; j < dimY; j++) {
				// (int)(random*256) gives 0..255, and % 255 folds 255 to 0, so after subtracting
				// 127 each cell is in -127..127.
				heightMap[i][j] = (byte) (
						(((int)(Math.random() * 256)) % 255) - 127);
			}
		}
		
		// smooth.
		for (int k = 0; k < 2; k++) {
			// Smoothing writes in place, so within a pass each cell sees the already smoothed
			// values of cells visited before it.
			for (int i = 0; i < dimX; i++) {
				for (int j = 0; j < dimY; j++) {
					smooth(i,j, heightMap, dimX, dimY);
				}
			}
		}
		
		TerrainMap ret = new TerrainMap(dimX, dimY, heightMap);
		
		// One UnitClass per value below UnitClass.MAX_COLOR_TYPE; units take them in turn by index
		// modulo the count.
		UnitClass[] basecL = new UnitClass[UnitClass.MAX_COLOR_TYPE];
		for (int bc = 0; bc < basecL.length; bc++) {
			basecL[bc] = new UnitClass("bc " + bc, bc);
		}
		Unit[] units;
		final int numUnits = ((int) (Math.random() * 2048)) + 1;
		units = new Unit[numUnits];
		for (int j = 0; j < numUnits; j++) {
			units[j] = new Unit();
			units[j].pos = new Position();
			units[j].pos.x = Math.random() * dimX;
			// Truncation always gives a valid index, because Math.random() is below 1, so x <
			// dimX.
			final int x = (int) units[j].pos.x; 
			units[j].pos.y = Math.random() * dimY;
			final int y = (int) units[j].pos.y;
			// Coordinates are set directly, before the veto is attached below, so this placement
			// is never checked.
			units[j].pos.z = heightMap[x][y];
			units[j].baseClass = basecL[j % basecL.length];
			units[j].motion = new Motion();
			// Z limits of 0 keep each unit at its starting height, while X and Y are held to ±0.1
			// acceleration and ±1 speed.
			units[j].motion.maxAccelX = 0.1;
			units[j].motion.maxAccelY = 0.1;
			units[j].motion.maxAccelZ = 0.0;

			units[j].motion.minAccelX = -0.1;
			units[j].motion.minAccelY = -0.1;
			units[j].motion.minAccelZ = 0.0;

			units[j].motion.maxVelX = 1;
			units[j].motion.maxVelY = 1;
			units[j].motion.maxVelZ = 0.0;

			units[j].motion.minVelX = -1;
			units[j].motion.minVelY = -1;
			units[j].motion.minVelZ = 0.0;
			
			// The starting X and Y accelerations are never negative.
			units[j].motion.accelerate(
					Math.random()/10, Math.random()/10, 0);

			units[j].pos.veto = ret;
		}
		ret.units = units;
		
		
		LightSource[] lightSources = new LightSource[]{
			new LightSource(0.5, 0.5, -1, 0.2f, 0.2f, 0.0f),
			new LightSource(0, 0, -1, 0f, 0.0f, 0.4f),
			new LightSource(-0.5, -0.5, -1, 0.4f, 0.0f, 0.4f),
			new LightSource(0.3f, 0.3f, -1, -0.09f, -0.01f, -0.1f),
		};
		for (LightSource ls : lightSources) {
			// Inputs in [-0.5, 0.5) are held to ±0.1 on X and Y, and Z is capped at 0.
			ls.motion.accelerate(
					Math.random() - 0.5f, Math.random()-0.5f, Math.random()-0.5f);

			ls.colorMotion.accelerate(
					Math.random()/10 - 0.05, Math.random()/10 - 0.05, 
					Math.random()/10 - 0.05);
		}
		ret.lightSources = lightSources;
		
		
		return ret;
	}

	/**
	 * Replaces heightMap[x][y] with a weighted average of its 3x3 block: weight 3 for the cell, 2
	 * for the four side neighbours and 1 for the four corners, 15 in all, hence the division by
	 * 15. Neighbours past an edge wrap to the opposite edge. Both dimensions must be at least 2,
	 * since index 1 is read directly. Example: a centre of 0 with all eight neighbours at 15 gives
	 * (4·2·15 + 4·15)/15 = 12.
	 */
	protected void smooth(
			int x, int y, byte[][] heightMap, int dimX, int dimY) 
	{
		if ((x < 0) || (y < 0) || (x >= dimX) || (y >= dimY)) {
			throw new IllegalArgumentException("out of bounds: (" + x + 
					", " + y + "), bounds [" + dimX + ", " + dimY + "]");
		}
		// The largest total is 15·127 = 1905, so the quotient fits a byte. Division truncates
		// toward zero, for example -22/15 = -1.
		int total = heightMap[x][y] * 3;
		
		
		// a list starting location of a 3x3 left side of the result
		/*
		 * A B C
		 * D ? E
		 * F G H 
		 */
		if (x <= 0) {
			// left column (A D F) wraps... BDEG count double
			total += heightMap[dimX-1][y] * 2;// D
			total += heightMap[1][y] * 2; // E
			
			if (y <= 0) {
				// ADF wrap 
				total += heightMap[dimX-1][dimY-1]; // A
				total += heightMap[dimX-1][1]; // F
				// ABC wrap too
				total += heightMap[0][dimY-1] * 2; // B
				total += heightMap[0][1] * 2; // G
				total += heightMap[1][dimY-1]; // C
				total += heightMap[1][1]; // H
				// Corner cell: every x-1 and y-1 neighbour wraps to the far edge.
				heightMap[0][0] = (/*signed*/ byte) (total / 15);
				
			} else {
				// ADF wrap
				total += heightMap[dimX-1][y-1]; // A
				total += heightMap[0][y-1] * 2; // B
				total += heightMap[1][y-1]; // C
				
				if (y >= dimY - 1) {
					// FGH wrap
					total += heightMap[dimX-1][0]; // F
					total += heightMap[0][0] *  2;// G
					total += heightMap[1][0]; // H
					// y is the last index, so the y+1 neighbours wrap to y = 0, which is already
					// smoothed in this pass.
					heightMap[0][y] = (/*signed*/ byte) (total / 15);
				} else {
					total += heightMap[dimX-1][y+1]; // F
					total += heightMap[0][y+1] *  2;// G
					total += heightMap[1][y+1]; // H
					heightMap[0][y] = (/*signed*/ byte) (total / 15);
				}
				
				
			}
		} else {
			// left neighbour (x-1) does not wrap
			total += heightMap[x-1][y] * 2;
			
			// x is the last index, so the x+1 neighbours wrap to x = 0.
			if (x >= dimX-1) {
				// CEH wrap
				total += heightMap[0][y] * 2;
				
				if (y <= 0) {
					// ABC wrap
					total += heightMap[x-1][dimY-1];
					total += heightMap[x][dimY-1] * 2;
					total += heightMap[0][dimY-1];
					// FGH no wrap
					total += heightMap[x-1][1];
					total += heightMap[x][1] * 2;
					total += heightMap[0][1];
					heightMap[x][0] = (/*signed*/ byte) (total / 15);
				} else {
					// ABC no vertical wrap
					total += heightMap[x-1][y-1];
					total += heightMap[x][y-1] * 2;
					total += heightMap[0][y-1];
				
					if (y >= dimY - 1) {
						total += heightMap[x-1][0];
						total += heightMap[x][0] * 2;
						total += heightMap[0][0];
						heightMap[x][y] = (/*signed*/ byte) (total / 15);
					} else {
						total += heightMap[x-1][y+1];
						total += heightMap[x][y+1] * 2;
						total += heightMap[0][y+1];
						heightMap[x][y] = (/*signed*/ byte) (total / 15);
					}
				}
			} else {
				total += heightMap[x+1][y] * 2;
				
				if (y <= 0) {
					// ABC wrap
					total += heightMap[x-1][dimY-1];
					total += heightMap[x][dimY-1] * 2;
					total += heightMap[x+1][dimY-1];
					// FGH no wrap
					total += heightMap[x-1][1];
					total += heightMap[x][1] * 2;
					total += heightMap[x+1][1];
					heightMap[x][0] = (/*signed*/ byte) (total / 15);
				} else {
					// ABC no wrap
					total += heightMap[x-1][y-1];
					total += heightMap[x][y-1] * 2;
					total += heightMap[x+1][y-1];
					
					if (y >= dimY - 1) {
						// FGH wrap
						total += heightMap[x-1][0];
						total += heightMap[x][0] * 2;
						total += heightMap[x+1][0];
						heightMap[x][y] = (/*signed*/ byte) (total / 15);
					} else {
						// FGH no wrap
						total += heightMap[x-1][y+1];
						total += heightMap[x][y+1] * 2;
						total += heightMap[x+1][y+1];
						heightMap[x][y] = (/*signed*/ byte) (total / 15);
					}
				}
			}
		}
		
	}
	
}
