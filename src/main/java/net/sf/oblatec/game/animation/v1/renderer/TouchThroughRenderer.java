package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.geom.Point2D;

import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.ActorRenderer;

/**
 * An <code>ActorRenderer</code> wrapper that does
 * the same render actions except it never reports that it
 * contains a point.  It allows touches to go through
 * the renderer.
 * <br /><br />
 * 
 * You can think of it as an opposite of a blocking renderer.  This can
 * be useful for other needs as well.
 */
public class TouchThroughRenderer extends ProxyRenderer {
	
	public TouchThroughRenderer(ActorRenderer proxy) {
		super(proxy);
	}
	
	
	
	
	/**
	 * Drawing and the visible area still come from the delegate. Only hit testing is disabled, so
	 * touches pass through.
	 */
	@Override
	public boolean containsPoint(Actor a, Point2D p) {
		return false;
	}
}
