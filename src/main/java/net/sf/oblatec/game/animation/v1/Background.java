package net.sf.oblatec.game.animation.v1;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * This is a special kind of Actor that is visible and contains <em>all</em>
 * areas in the World.  Good for use as background.
 */
public class Background extends Actor
{
	
	
	/** Returns <code>true</code> always.
	 */
	public boolean isVisible(Rectangle visXsecWorld)
	{	return true;	}
	
	
	/** Returns <code>true</code> always.
	 */
	public boolean contains(Point2D p)
	{	return true;	}
	
	
}
