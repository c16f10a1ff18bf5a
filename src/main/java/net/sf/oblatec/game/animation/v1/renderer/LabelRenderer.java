/*
 * Draws a single line of text in a font and color, measuring its bounds once per change of text,
 * font or font render context. The measurement is cached in textBounds and renderAdjustY. It is
 * refreshed by the setters, and by render when the graphics brings a different context. Before the
 * first render, a context from a throwaway image is used. Placed bounds are copies of the cached
 * box moved to the given point.
 */
package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public class LabelRenderer implements PieceRenderer, SettableColor {
    
    private Font font;
    private Color color;
    private String text;
    
    /**
     * This stays null until both font and text are set, so the bounds methods return null before
     * then.
     */
    private Rectangle textBounds;
    /**
     * This is the distance from the top of the box down to the baseline, needed because drawString
     * takes a baseline y while the bounds use the top.
     */
    private int renderAdjustY;
    private FontRenderContext frc;
    
    public LabelRenderer() {
        // do nothing
    }
    
    public LabelRenderer(Font font, Color color, String text) {
        this.font = font;
        this.color = color;
        this.text = text;
        setupTextBounds();
    }
    
    public void setFont(Font f) {
        this.font = f;
        setupTextBounds();
    }
    
    public void setColor(Color c) {
        this.color = c;
    }
    
    public void setText(String text) {
        this.text = text;
        setupTextBounds();
    }
    
    public Font getFont() {
        return this.font;
    }
    
    public Color getColor() {
        return this.color;
    }
    
    public String getText() {
        return this.text;
    }
    
    public Shape getRawBounds() {
        return getTextBounds();
    }
    
    public Shape getBounds(Point2D p) {
        return getTextBounds(p);
    }
    
    public void render(Point2D p, Graphics2D g) {
        setFontRenderContext(g.getFontRenderContext());
        Rectangle bounds = getTextBounds(p);
        g.setColor(getColor());
        g.setFont(this.font);
        g.drawString(getText(), bounds.x, bounds.y + this.renderAdjustY);
    }
    
    protected void setFontRenderContext(FontRenderContext fontRenderContext) {
        // Contexts are compared by identity, so an equal but distinct context still triggers a new
        // measurement.
        if (this.frc != fontRenderContext) {
            this.frc = fontRenderContext;
            setupTextBounds();
        }
    }
    
    protected void setupTextBounds() {
        Font f = getFont();
        String t = getText();
        // With a null font or text the previous measurement stays in place.
        if (f != null && t != null) {
            FontRenderContext context = this.frc;
            if (context == null) {
                // bogus graphics to get font rendering context
                BufferedImage bi = new BufferedImage(100, 100,
                        BufferedImage.TYPE_INT_RGB);
                context = ((Graphics2D) bi.getGraphics()).
                    getFontRenderContext();
            }
            // this converts the Rectangle2D to a Rectangle.. we don't
            // care about the rounding error, do we? ;)
            this.textBounds = this.font.getStringBounds(t, context).
                getBounds();
            LineMetrics lm = f.getLineMetrics(t, context);
            // Line height minus leading and descent leaves the ascent, and adding .5 before the
            // cast rounds it, so 11.6 becomes 12.
            this.renderAdjustY =
                (int) (lm.getHeight() - lm.getLeading() - lm.getDescent() +
                    .5);
        }
    }
    
    protected Rectangle getTextBounds() {
        if (this.textBounds == null) {
            setupTextBounds();
        }
        return this.textBounds;
    }
    
    protected Rectangle getTextBounds(Point2D p) {
        Rectangle ret = getTextBounds();
        if (ret != null) {
            // a copy, so the raw bounds and earlier placed bounds
            // keep their place
            ret = new Rectangle(this.textBounds);
            // Coordinates are truncated, so an x of 3.7 places the box at 3.
            ret.x = (int) p.getX();
            ret.y = (int) p.getY();
        }
        return ret;
    }
}
