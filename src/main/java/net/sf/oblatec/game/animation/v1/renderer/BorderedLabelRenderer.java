/*
 * Draws a label on top of a background that is sized to fit the label plus padding. Before every
 * bounds query and before drawing, the background's width and height are set again from the
 * label's raw bounds, so the background follows the current label text. The label is then drawn
 * offset by the padding from the given point. Cleanup is passed on to whichever of the two pieces
 * supports it. Both pieces must be set before any bounds or render call, since each call
 * dereferences them.
 */
package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;

import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.Cleanup;

public class BorderedLabelRenderer<BG extends SettableSize & PieceRenderer, LBL extends PieceRenderer>
    implements PieceRenderer, Cleanup {
    
    private BG background;
    private LBL label;
    
    private int paddingWidth;
    private int paddingHeight;
    
    public BorderedLabelRenderer() {
	// do nothing
    }
    
    public BorderedLabelRenderer(BG background, LBL label, int paddingWidth,
	    int paddingHeight) {
	this.background = background;
	this.label = label;
	this.paddingWidth = paddingWidth;
	this.paddingHeight = paddingHeight;
    }
    
    public void setBackground(BG bg) {
	this.background = bg;
    }
    
    public BG getBackground() {
	return this.background;
    }
    
    public void setLabel(LBL label) {
	this.label = label;
    }
    
    public LBL getLabel() {
	return this.label;
    }
    
    public void setPaddingWidth(int paddingWidth) {
	this.paddingWidth = paddingWidth;
    }
    
    public int getPaddingWidth() {
	return this.paddingWidth;
    }
    
    public void setPaddingHeight(int paddingHeight) {
	this.paddingHeight = paddingHeight;
    }
    
    public int getPaddingHeight() {
	return this.paddingHeight;
    }
    
    
    
    public Shape getBounds(Point2D p) {
	setBackgroundSize();
	return this.background.getBounds(p);
    }
    
    public Shape getRawBounds() {
	setBackgroundSize();
	return this.background.getRawBounds();
    }
    
    public void render(Point2D p, Graphics2D g) {
	setBackgroundSize();
	this.background.render(p, g);
	// The label is offset by one padding in each direction, which leaves the same padding on the
	// far side of the background.
	Point2D labelP = new Point2D.Double(p.getX() + getPaddingWidth(),
	    p.getY() + getPaddingHeight());
	this.label.render(labelP, g);
    }
    
    /**
     * Padding is added on both sides: a label 40 by 12 with padding 5 and 3 gives a background of
     * 50 by 18.
     */
    protected void setBackgroundSize() {
	Rectangle labelSize = this.label.getRawBounds().getBounds();
	this.background.setWidth(labelSize.width + getPaddingWidth() * 2);
	this.background.setHeight(labelSize.height + getPaddingHeight() * 2);
    }
    
    public void cleanup(Actor a) {
	if (this.background instanceof Cleanup) {
	    ((Cleanup) this.background).cleanup(a);
	}
	if (this.label instanceof Cleanup) {
	    ((Cleanup) this.label).cleanup(a);
	}
    }
}
