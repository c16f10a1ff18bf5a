package net.sf.oblatec.game.v1.terrain.render;

import java.awt.Color;
import java.awt.Graphics2D;

import net.sf.oblatec.game.v1.terrain.LightSource;
import net.sf.oblatec.game.v1.terrain.TerrainMap;
import net.sf.oblatec.game.v1.terrain.TerrainViewSpace;
import net.sf.oblatec.game.v1.terrain.Unit;

/**
 * Draws the terrain grid and the units in depth order. Every visible square and unit goes into
 * drawHeap keyed by squared distance, is sorted ascending, and is painted in that order, so larger
 * keys draw over smaller ones.
 */
class TerrainRenderer
{
	/**
	 * Smallest depth allowed for a projected point, which avoids dividing by zero or a negative
	 * depth.
	 */
	final static double NEAR_ZERO = 0.5;
	final TerrainViewSpace view;
	final TerrainMap map;
	
	int maxBucketSize = 600;
	Heap drawHeap = new Heap(maxBucketSize,100);
	int[] passXpoints = new int[4];
	int[] passYpoints = new int[4];
	int[][] xpoints;
	int[][] ypoints;
	
	int maxDispX = 100, maxDispY = 100;
	Color colorSet[] = new Color[256*3];
	
	double dirX = -1, dirY = 1;
	float lightSourceDX = 0.1f, lightSourceDY = 0.1f, lightSourceDZ = 0;
	
	int viewWidth = -1, viewHeight = -1;
	
	
	public TerrainRenderer(TerrainMap tm)
	{
		map = tm;
		view = new TerrainViewSpace(tm);
		// The projection grids are at most 100x100, or the map size if that is smaller.
		if (tm.MAP_X < maxDispX) maxDispX = tm.MAP_X;
		if (tm.MAP_Y < maxDispY) maxDispY = tm.MAP_Y;
		xpoints = new int[maxDispX][maxDispY];
		ypoints = new int[maxDispX][maxDispY];
		int i, index = 0;
		// makes the colorSet[]
		for (i = 0; i < 256; i++, index++)
			colorSet[index] = new Color(255-i, i, 0);
		for (i = 0; i < 256; i++, index++)
			colorSet[index] = new Color(0, 255-i, i);
		for (i = 0; i < 256; i++, index++)
			colorSet[index] = new Color(i, 0, 255-i);
	}
	
	
	protected void windowChangedSize(int width, int height)
	{
		view.windowChangedSize(width, height);
		viewWidth = width;
		viewHeight = height;
	}
	
	
	public synchronized void drawImage(Graphics2D g)
	{
		int i;
		double distX, distY, distZ, z, eyeToZ;
		int index, indexX, indexY, x, y, startX, startY, j;
		int tMaxVisX, tMaxVisY, cx, cy;
		double zoomX, zoomY, eyeToPlane;
		double posX, posY, fulldistX, fulldistY, dsX, dsY, orgDistY;
		byte[][] heightMap;	// the height values at each (x,y)
		
		g.setColor(Color.black);
		g.fillRect(0, 0, viewWidth, viewHeight);
		drawHeap.clear();
		
		posX = view.posX;
		posY = view.posY;
		eyeToZ = view.eyeToZ;
		eyeToPlane = view.eyeToPlane;
		indexX = 0;
		// maxDispY is the stride for encoding a square as i*maxDispY + j. The paint loop decodes
		// it the same way.
		indexY = maxDispY;
		tMaxVisX = view.maxVisibleX;
		tMaxVisY = view.maxVisibleY;
		if (tMaxVisX > maxDispX) tMaxVisX = maxDispX;
		if (tMaxVisY > maxDispY) tMaxVisY = maxDispY;
	
		// find the starting x & y coords
		startX = ((int) posX) - (tMaxVisX/2);
		startY = ((int) posY) - (tMaxVisY/2);
		
		// precacl a few things
		cx = view.cx;
		cy = view.cy;
		heightMap = map.heightMap;
		zoomX = view.squareWidth * eyeToPlane;
		zoomY = view.squareHeight * eyeToPlane;
	
		// set proper values for x & y if they are out of the range
		if (startX < 0)
		{
			tMaxVisX += startX;
			startX = 0;
		}
		if (startY < 0)
		{
			tMaxVisY += startY;
			startY = 0;
		}
		if (startX + tMaxVisX > map.MAP_X)
			tMaxVisX = map.MAP_X - startX;
		if (startY + tMaxVisY > map.MAP_Y)
			tMaxVisY = map.MAP_Y - startY;
		// There is one fewer square than corner points, because square i uses corners i and i+1.
		// This also keeps x+1 and y+1 inside the map.
		tMaxVisX--;
		tMaxVisY--;
	
		// get list of points to render that is depth-sorted
		orgDistY = (startY - posY) + NEAR_ZERO;
		distX = (startX - posX) + NEAR_ZERO;
		for (i=0, indexX = 0, x = startX; i < tMaxVisX; i++, x++, distX++, indexX+=indexY)
		{
			// loop thru the y-component of each line in x
			for (j=0, distY = orgDistY, y = startY, index = indexX; j < tMaxVisY; j++, y++, distY++, index++)
			{
				// do the lower-left hand corner
				distZ = heightMap[x][y];
				z = eyeToZ - distZ;
				if (z < NEAR_ZERO)
				{
					// tilt nearly into plane
					z = NEAR_ZERO;
				}
				// Perspective: the screen offset is the map offset times square size times
				// eyeToPlane, divided by depth, then shifted to the window centre.
				xpoints[i][j] = ((int) (((x - posX) * zoomX) / z)) + cx;
				ypoints[i][j] = ((int) (((y - posY) * zoomY) / z)) + cy;
		
				// find the center of a minisquare of the terrain per box
				distZ += heightMap[x + 1][y] + heightMap[x + 1][y + 1] + heightMap[x][y + 1];
				distZ /= 4.0d;
				
				// square the height
				distZ *= distZ;
				
				// lastly drawHeap it
				drawHeap.add((distX * distX) + (distY * distY) + distZ, new Integer(index));
				drawHeap.add(distZ + (distX * distX) + (distY * distY), new Integer(index));
			}
	
			// do the upper-right hand corner
			z = eyeToZ - heightMap[x][y];
			if (z < NEAR_ZERO) z = NEAR_ZERO;
			xpoints[i][j] = ((int) (((x - posX) * zoomX) / z)) + cx;
			ypoints[i][j] = ((int) (((y - posY) * zoomY) / z)) + cy;
		}
	
		// do last(+1) column strip
		for (j=0, y = startY; j < tMaxVisY; j++, y++)
		{
			// compute eye-to-z for the upper-left & lower-right hand corner and then plot
			z = eyeToZ - heightMap[x][y];
			if (z < NEAR_ZERO)
			{
				// tilt nearly into plane
				z = NEAR_ZERO;
			}
			xpoints[i][j] = ((int) (((x - posX) * zoomX) / z)) + cx;
			ypoints[i][j] = ((int) (((y - posY) * zoomY) / z)) + cy;
		}
		z = eyeToZ - heightMap[x][y];
		if (z < NEAR_ZERO)
		{
			// tilt nearly into plane
			z = NEAR_ZERO;
		}
		xpoints[i][j] = ((int) (((x - posX) * zoomX) / z)) + cx;
		ypoints[i][j] = ((int) (((y - posY) * zoomY) / z)) + cy;
		
		
		/*
		 * Go and draw all the Units in range
		 */
		
		// get list of units
		Unit[] units = map.units;
		index = units.length;
		fulldistX = startX + tMaxVisX;
		fulldistY = startY + tMaxVisY;
		dsX = startX;
		dsY = startY;
		for (i=0; i < index; i++)
		{
			// for each unit, first check if it's within the box bounding area -- if so, then drawHeap it!
			// get cache-copy of points
			distX = units[i].pos.x;
			distY = units[i].pos.y;
			// Units are culled against the window's bounding box in map coordinates.
			if (distX >= dsX && distX <= fulldistX && distY >= dsY && distY <= fulldistY)
			{
				distX -= posX;
				distY -= posY;
				distZ = map.units[i].pos.z;	// but is a distance from the Z0 plane
		
				// compute offsets and drawHeap
				z = eyeToZ - distZ;
				if (z < NEAR_ZERO)
				{
					// tilt nearly into plane
					z = NEAR_ZERO;
				}
				units[i].transX = ((int) ((distX * zoomX) / z)) + cx;
				units[i].transY = ((int) ((distY * zoomY) / z)) + cy;
				
				// square the parts and drawHeap into the sorted list
				distX *= distX;
				distY *= distY;
				distX += distY;
				distZ *= distZ;	//for quadratic square the height to enhance the terrain bumps
				// The extra 40 gives a unit a larger key than the terrain at the same spot, so the
				// unit draws after it.
				drawHeap.add(distZ + distX + 20*2, units[i]);
			}
		}
		
		
		// After sort the keys are ascending in the arrays, which are read directly instead of
		// through getNext.
		drawHeap.sort();
		
		
		/*   THEN draw all objects in the sorted list -- units and the terrain.
		 */

		double[] hk = drawHeap.heapKey;
		Object[] hv = drawHeap.heapVal;
		for (int heSize = drawHeap.currentSize, i2 = 0; i2 < heSize; i2++)
		{
			Object o = hv[i2];
			// Integer entries are terrain squares. Anything else must be a Unit, or the cast
			// fails.
			if (o instanceof Integer)
			{
				// it's a unit square of the terrain
				
				// gotta extract X & Y coordinates
				y = ((Integer) o).intValue();
				x = y/maxDispY;
				y %= maxDispY;
				
				// isolate this fragment by finding the quad points
				passXpoints[0] = xpoints[x][y];
				passXpoints[1] = xpoints[x + 1][y];
				passXpoints[2] = xpoints[x + 1][y + 1];
				passXpoints[3] = xpoints[x][y + 1];
				passYpoints[0] = ypoints[x][y];
				passYpoints[1] = ypoints[x + 1][y];
				passYpoints[2] = ypoints[x + 1][y + 1];
				passYpoints[3] = ypoints[x][y + 1];
				
				// render!
				g.setColor(getColor(x + startX, y + startY));
				g.fillPolygon(passXpoints, passYpoints, 4);
			}
			else
			{
				Unit u = (Unit) o;
				u.render(g);
			}
		}
		
		
		// last, draw a square in the center as the CROSSHAIRS
		g.setColor(Color.red);
		g.fillRect(cx - 5, cy - 5, 10, 10);
	}
	
	
	protected Color getColor(int x, int y)
	{
		byte[][] heightMap = map.heightMap;
		float r = 0, g = 0, b = 0;
		
		// Base grey from height: -128 maps to 0 and 127 to about 0.996.
		b = (heightMap[x][y] + 128.0f) / 256.0f;
		g = b;
		r = b;
		
		// light the image
		float nx = heightMap[x][y] - heightMap[x + 1][y];
		float ny = heightMap[x][y] - heightMap[x][y + 1];
		float nd = (float) Math.sqrt( nx*nx+ny*ny + 1 );
		for (int i=0; i < map.lightSources.length; i++)
		{
			LightSource ls = map.lightSources[i];
			// Only lights with a negative z component contribute.
			if (ls.lightSourceNZ < 0)
			{
				// only if we're viewing it will we set it
				float c = (float) (ls.lightSourceNX * nx +
						ls.lightSourceNY * ny +
						ls.lightSourceNZ);
				c /= nd;
				r += ls.r * c;
				g += ls.g * c;
				b += ls.b * c;
			}
		}
		
		// Clamped because the float Color constructor throws for values outside [0, 1].
		if (r < 0)
		{
			r = 0;
		}
		else if (r > 1.0f)
		{
			r = 1.0f;
		}
		
		if (g < 0)
		{
			g = 0;
		}
		else if (g > 1.0f)
		{
			g = 1.0f;
		}
		
		if (b < 0)
		{
			b = 0;
		}
		else if (b > 1.0f)
		{
			b = 1.0f;
		}
		
		return new Color(r, g, b);
	}
}
