/*
 * Forwards bounds and drawing unchanged to a fixed source piece. Subclasses override single
 * methods to change one step and call super for the rest.
 */
package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;

public class FilterPieceRenderer implements PieceRenderer {
    
    private final PieceRenderer source;
    
    public FilterPieceRenderer(PieceRenderer s) {
	this.source = s;
    }
    
    public Shape getBounds(Point2D p) {
	return this.source.getBounds(p);
    }
    
    public Shape getRawBounds() {
	return this.source.getRawBounds();
    }
    
    public void render(Point2D p, Graphics2D g) {
	this.source.render(p, g);
    }
}
