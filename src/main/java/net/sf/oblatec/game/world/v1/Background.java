package net.sf.oblatec.game.world.v1;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * An Actor that is always visible and contains every point.
 */
public class Background extends Actor
{
	public Background() {
		super();
	}
	
	
	public Background(final String name) {
		super(name);
	}
	
	
	/**
	 * Ignores its argument, so every area counts as visible, even a null one.
	 */
	public boolean isVisible(final Rectangle rect) {
		return true;
	}
	
	
	public boolean contains(final Point2D p) {
		return true;
	}
}
