package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import net.sf.oblatec.game.animation.v1.util.TransformChainGraphics2D;

/**
 * Wraps a renderer so that its bounds and drawing pass through a list of transforms, with the
 * first array element applied first.
 */
public class ChainedAffineTransformFilterRenderer extends FilterPieceRenderer {
    
    /**
     * Empty by default, which leaves the wrapped renderer's output unchanged. The setter stores
     * the given array itself, so later edits to its elements take effect.
     */
    private AffineTransform[] chain = new AffineTransform[0];
    
    /**
     * The transforms of the chain are applied in order to get the position
     * on the screen. That is, a point of 0, 0 would get the first
     * AffineTransform applied to it, and that output applied to the next
     * transform, and so on.
     * 
     * @param s the renderer to filter
     */
    public ChainedAffineTransformFilterRenderer(PieceRenderer s) {
	super(s);
    }
    
    public AffineTransform[] getTransformChain() {
	return this.chain;
    }
    
    public void setTransformChain(AffineTransform[] tx) {
	this.chain = tx;
    }
    
    @Override
    public Shape getBounds(Point2D p) {
	// we want the bounds in the same coordinate system that
	// we're editing in
	Shape out = super.getBounds(p);
	// Applied in array order, as the constructor's doc describes.
	for (AffineTransform tx : this.chain) {
	    out = tx.createTransformedShape(out);
	}
	return out;
    }
    
    @Override
    public Shape getRawBounds() {
	Shape out = super.getRawBounds();
	for (AffineTransform tx : this.chain) {
	    out = tx.createTransformedShape(out);
	}
	return out;
    }
    
    @Override
    public void render(Point2D p, Graphics2D g) {
	// The chain is handed to a wrapping graphics object, and the wrapped renderer draws through
	// it.
	TransformChainGraphics2D g2d = new TransformChainGraphics2D(g,
	    this.chain);
	super.render(p, g2d);
    }
}
