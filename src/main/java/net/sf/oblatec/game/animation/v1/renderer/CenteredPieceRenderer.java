/*
 * Places a piece so that its raw bounds are centered on the actor's position, by shifting it left
 * by half the width and up by half the height.
 */
package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

import net.sf.oblatec.game.animation.v1.Actor;

public class CenteredPieceRenderer<R extends PieceRenderer> extends
    RenderPieceRenderer<R> {
    
    public CenteredPieceRenderer() { }
    
    public CenteredPieceRenderer(R renderer) {
	super(renderer);
    }
    
    @Override
    protected Point2D translate(Actor a) {
	Rectangle bounds = getRenderer().getRawBounds().getBounds();
	Point2D p = a.getPosition();
	Point2D ret = new Point2D.Double(p.getX() - bounds.width / 2,
	    p.getY() - bounds.height / 2);
	return ret;
    }
}
