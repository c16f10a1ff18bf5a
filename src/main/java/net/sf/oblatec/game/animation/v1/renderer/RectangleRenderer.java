/*
 * Fills an axis-aligned rectangle of integer width and height at the given point, using the color
 * and shape cache from its base class.
 */
package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;

public class RectangleRenderer extends AbstractShapeRenderer {
    
    private int width;
    private int height;
    
    public RectangleRenderer() {
	// do nothing
    }
    
    public RectangleRenderer(Color color, int width, int height) {
	setColor(color);
	this.width = width;
	this.height = height;
    }
    
    public RectangleRenderer(Color color, Dimension size) {
	setColor(color);
	this.width = size.width;
	this.height = size.height;
    }
    
    public void setWidth(int width) {
	this.width = width;
	// Clearing the cached shape makes the next raw-bounds call rebuild it at the new size.
	clearShape();
    }
    
    public int getWidth() {
	return this.width;
    }
    
    public void setHeight(int height) {
	this.height = height;
	clearShape();
    }
    
    public int getHeight() {
	return this.height;
    }
    
    @Override
    protected Shape createShape(double x, double y) {
	// Coordinates are truncated toward zero, so an x of -2.5 becomes -2.
	return new Rectangle((int)x, (int)y, getWidth(), getHeight());
    }
}
