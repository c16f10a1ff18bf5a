/*
 * Fills a shape built by the subclass at the given point with the current color. The shape built
 * at the origin is cached for raw bounds until a subclass calls clearShape after a size change;
 * placed bounds are rebuilt on every call.
 */
package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;

public abstract class AbstractShapeRenderer implements PieceRenderer,
    SettableColor, SettableSize {
    
    private Color color;
    private Shape shape;
    
    public void setColor(Color c) {
	this.color = c;
    }
    
    public Color getColor() {
	return this.color;
    }
    
    public Shape getRawBounds() {
	if (this.shape == null) {
	    this.shape = createShape(0, 0);
	}
	return this.shape;
    }
    
    public Shape getBounds(Point2D p) {
	return createShape(p.getX(), p.getY());
    }
    
    public void render(Point2D p, Graphics2D g) {
	g.setColor(getColor());
	Shape s = getBounds(p);
	g.fill(s);
    }
    
    protected abstract Shape createShape(double x, double y);
    
    protected void clearShape() {
	this.shape = null;
    }
}
