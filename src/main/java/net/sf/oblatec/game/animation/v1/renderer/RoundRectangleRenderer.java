package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * Every setter calls clearShape, so the next createShape sees the new size; the constructor sets
 * fields without calling it.
 */
public class RoundRectangleRenderer extends AbstractShapeRenderer {
    
    private double arcX;
    private double arcY;
    private double width;
    private double height;
    
    public RoundRectangleRenderer() {
        // do nothing
    }
    
    public RoundRectangleRenderer(Color color, double width, double height,
            double arcWidth, double arcHeight) {
        setColor(color);
        this.width = width;
        this.height = height;
        this.arcX = arcWidth;
        this.arcY = arcHeight;
    }
    
    public void setWidth(int width) {
        this.width = width;
        clearShape();
    }
    
    /**
     * Truncates, so a width of 10.7 from the constructor reads back as 10.
     */
    public int getWidth() {
        return (int) this.width;
    }
    
    public void setHeight(int height) {
        this.height = height;
        clearShape();
    }
    
    public int getHeight() {
        return (int) this.height;
    }
    
    /**
     * Sets the arc width for the rounding of the corners.
     * 
     * @param arcWidth the arc width
     */
    public void setArcWidth(double arcWidth) {
        this.arcX = arcWidth;
        clearShape();
    }
    
    /**
     * Returns the arc width for the rounding of the corners.
     * 
     * @return the arc width
     */
    public double getArcWidth() {
        return this.arcX;
    }
    
    /**
     * Sets the arc height for the rounding of the corners.
     * 
     * @param arcHeight the arc height
     */
    public void setArcHeight(double arcHeight) {
        this.arcY = arcHeight;
        clearShape();
    }
    
    /**
     * Returns the arc height for the rounding of the corners.
     * 
     * @return the arc height
     */
    public double getArcHeight() {
        return this.arcY;
    }
    
    @Override
    protected Shape createShape(double x, double y) {
        // x and y are the top-left corner; each arc size is the full width or height of the corner
        // arc.
        return new RoundRectangle2D.Double(x, y,
                this.width, this.height, getArcWidth(), getArcHeight());
    }
}
