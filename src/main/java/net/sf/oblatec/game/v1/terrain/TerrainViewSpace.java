package net.sf.oblatec.game.v1.terrain;

/**
 * Projection parameters and the viewpoint over a TerrainMap. The setters recompute the derived
 * fields (eyeToZero, eyeToZ, slopes, maxVisible). Assigning the public fields directly leaves
 * those derived fields stale.
 */
public class TerrainViewSpace
{
	/**
	 * The distance from the eye to the plane on which the image is projected.
	 * This value cannot be negative.
	 * @see #eyeToZero
	 * @see #planeToZero
	 */
	public double eyeToPlane = 15;
	/**
	 * The distance from the plane ot which the image is projected,
	 * to the plane in which z=0.  This is aligned along the z-axis.
	 * This value cannot be negative.
	 * @see #eyeToPlane
	 * @see #eyeToZero
	 */
	public double planeToZero = 128;
	/**
	 * The distance from the eye to the plane in which z=0.  This is aligned
	 * along the z-axis.  This value cannot be negative.
	 * @see #eyeToPlane
	 * @see #planeToZero
	 */
	double eyeToZero = eyeToPlane+planeToZero;
	/**
	 * This defines the slope range when the window changes size.  It is based
	 * on the {@link #eyeToPlane} and {@link #squareWidth}.
	 * @see #eyeToPlane
	 * @see #squareWidth
	 */
	double maxVisibleXslope;
	/**
	 * Similar to {@link #maxVisibleXslope}.
	 * @see #maxVisibleXslope
	 */
	double maxVisibleYslope;
	/**
	 * This double represents the distance from the eye to the center
	 * of the horizontal plane in the view space.
	 */
	public double eyeToZ;
	/**
	 * This integer represents the largest number of squares (along the
	 * x-dimension) visible from the center view.
	 */
	public int maxVisibleX = -1;
	/**
	 * This integer represents the largest number of squares (along the
	 * y-dimension) visible from the center view.
	 */
	public int maxVisibleY = -1;
	/**
	 * The center point of view x-coordinate (in terms of map indexes).
	 */
	public double posX;
	/**
	 * The center point of view y-coordinate (in terms of map indexes).
	 */
	public double posY;
	/**
	 * The center point of view z-coordinate (height).
	 */
	double posZ;
	/**
	 * The zoom factor on the terrain's squares on the screen (along
	 * the y-axis).
	 */
	public double squareHeight = 100;
	/**
	 * The zoom factor on the terrain's squares on the screen (along
	 * the x-axis).
	 */
	public double squareWidth = squareHeight;
	TerrainMap tMap;
	/**
	 * Half the physical window's width.
	 */
	public int cx;
	/**
	 * Half the physical window's height.
	 */
	public int cy;
	
	
	public TerrainViewSpace(TerrainMap tm)
	{
		this.tMap = tm;
		
		// Starts at the map centre. Before windowChangedSize the slopes are 0, so calcVisible
		// yields 10, or the map size if that is smaller.
		moveTo(tm.MAP_X/2,tm.MAP_Y/2);
	}
	
	
	public synchronized void setEyeToPlane(double value)
	{
		this.eyeToPlane = value;
		this.eyeToZero = eyeToPlane + planeToZero;
		eyeToZ = eyeToZero + posZ;
		// The size is rebuilt from the halves, so an odd width loses a pixel: 641 becomes 640.
		windowChangedSize(cx*2,cy*2);
	}
	
	public synchronized void setPlaneToZero(double value)
	{
		planeToZero = value;
		eyeToZero = eyeToPlane + planeToZero;
		eyeToZ = eyeToZero + posZ;
		calcVisible();
	}
	
	public synchronized void setSquareWidth(double value)
	{
		this.squareWidth = value;
		windowChangedSize(cx*2,cy*2);
	}
	
	public synchronized void setSquareHeight(double value)
	{
		this.squareHeight = value;
		windowChangedSize(cx*2,cy*2);
	}
	
	
	public void moveBy(double dx, double dy)
	{
		moveTo(posX+dx, posY+dy);
	}
	
	
	public synchronized void moveTo(double x, double y)
	{
		final double MAP_X = tMap.MAP_X, MAP_Y = tMap.MAP_Y;
		final byte[][] heightMap = tMap.heightMap;
		// Wraps the position around the map. With MAP_X 1000, x = -3.5 becomes 996.5 and 1002
		// becomes 2. Each loop pass shifts by one map length.
		if (x < 0)
		{
			while (x < 0)
				x = MAP_X + x;
		}
		else
		{
			while (x >= MAP_X)
				x -= MAP_X;
		}
		if (y < 0)
		{
			while (y < 0)
				y = MAP_Y + y;
		}
		else
		{
			while (y >= MAP_Y)
				y -= MAP_Y;
		}
		int xx = (int) x, yy = (int) y;
		// The neighbour index wraps to 0 past the last row or column, so the interpolation stays
		// in bounds.
		int xn = (xx + 1) % tMap.MAP_X, yn = (yy + 1) % tMap.MAP_Y;
		double microX = x - xx, microY = y - yy;
		posX = x;
		posY = y;
		// Bilinear height. The weights sum to 1. For example, microX 0.25 and microY 0 give 0.75
		// of [xx][yy] plus 0.25 of [xn][yy].
		posZ =
			heightMap[xx][yy]*(1-microX)*(1-microY) +
			heightMap[xn][yy]*microX*(1-microY) +
			heightMap[xn][yn]*microX*microY +
			heightMap[xx][yn]*(1-microX)*microY;
		eyeToZ = eyeToZero + posZ;
		calcVisible();
	}
	
	
	public void flyBy(double dx, double dy, double dz)
	{
		flyTo(posX+dx, posY+dy, posZ+dz);
	}
	
	
	/**
	 * Neither wraps nor takes z from the map, so callers keep x and y inside the map.
	 */
	public void flyTo(double x, double y, double z)
	{
		posX = x;
		posY = y;
		posZ = z;
		eyeToZ = eyeToZero + posZ;
		calcVisible();
	}
	
	
	/**
	 * Recomputes the view center and the visible slopes for a new
	 * window size.
	 */
	public void windowChangedSize(int width, int height)
	{
		cx = width/2;
		cy = height/2;
		// Example: width 640, eyeToPlane 15 and squareWidth 100 give a slope of about 0.427.
		maxVisibleXslope = width/eyeToPlane/squareWidth;
		maxVisibleYslope = height/eyeToPlane/squareHeight;
		calcVisible();
	}
	
	
	protected void calcVisible()
	{
		final int MAP_X = tMap.MAP_X;
		final int MAP_Y = tMap.MAP_Y;
		// Squares visible at depth eyeToZ, plus a margin of 4, clamped to [10, map size]. With
		// slope 0.427 and eyeToZ 143 this gives 61 + 4 = 65.
		maxVisibleX = (int) (maxVisibleXslope * eyeToZ) + 4;
		maxVisibleY = (int) (maxVisibleYslope * eyeToZ) + 4;
		if (maxVisibleX > MAP_X)
			maxVisibleX = MAP_X;
		else if (maxVisibleX <= 10)
			maxVisibleX = 10;
		if (maxVisibleY > MAP_Y)
			maxVisibleY = MAP_Y;
		else if (maxVisibleY <= 10)
			maxVisibleY = 10;
	}
}
