/*
 * Wraps a Graphics2D so that everything drawn through it passes first through a chain of affine
 * transforms and then through the wrapped graphics' own transform. The constructor takes a private
 * copy of the wrapped graphics, folds the chain into one transform and adds it to the copy. Every
 * other method forwards to that copy, so state changes such as color, clip or an added transform
 * stay on the copy and never reach the graphics passed in.
 */
package net.sf.oblatec.game.animation.v1.util;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * A {@link Graphics2D} that draws through another one with a chain of 
 * transforms applied in order: a point gets the first transform applied 
 * to it, that output the next transform, and so on; then the transform of 
 * the graphics drawn through.  The graphics drawn through is not changed.
 */
public class TransformChainGraphics2D extends Graphics2D {
	
	/** a copy of the graphics drawn through, with the chain applied. */
	private final Graphics2D g;
	
	
	/**
	 * @param g the graphics to draw through
	 * @param chain the transforms, the first applied first to a point
	 */
	public TransformChainGraphics2D (Graphics2D g, AffineTransform[] chain) {
		// Working on a copy keeps the caller's graphics, and its transform, unchanged.
		this.g = (Graphics2D) g.create();
		AffineTransform tx = new AffineTransform();
		// preConcatenate places each new transform after the ones already folded in. With the
		// chain [translate(10,0), scale(2,2)], the point (1,0) goes to (11,0) and then to (22,0).
		for (AffineTransform t : chain)
			tx.preConcatenate(t);
		// transform() applies tx to a point before the copy's existing transform, so the chain
		// comes first and the wrapped transform last.
		this.g.transform(tx);
	}
	
	
	/**
	 * The result is a copy of the inner graphics with the chain already applied. It is a plain
	 * Graphics2D, not a TransformChainGraphics2D.
	 */
	public Graphics create () { return g.create(); }
	/**
	 * Only the private copy is disposed; the graphics passed to the constructor stays usable.
	 */
	public void dispose () { g.dispose(); }
	
	/**
	 * Coordinates given to these draw and fill calls are mapped through the chain and then the
	 * wrapped transform.
	 */
	public void draw (Shape s) { g.draw(s); }
	public void fill (Shape s) { g.fill(s); }
	public boolean hit (Rectangle rect, Shape s, boolean onStroke) { return g.hit(rect, s, onStroke); }
	public void drawGlyphVector (GlyphVector gv, float x, float y) { g.drawGlyphVector(gv, x, y); }
	public void drawString (String str, int x, int y) { g.drawString(str, x, y); }
	public void drawString (String str, float x, float y) { g.drawString(str, x, y); }
	public void drawString (AttributedCharacterIterator it, int x, int y) { g.drawString(it, x, y); }
	public void drawString (AttributedCharacterIterator it, float x, float y) { g.drawString(it, x, y); }
	public void drawLine (int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }
	public void fillRect (int x, int y, int width, int height) { g.fillRect(x, y, width, height); }
	public void clearRect (int x, int y, int width, int height) { g.clearRect(x, y, width, height); }
	public void drawRoundRect (int x, int y, int width, int height, int arcWidth, int arcHeight) { g.drawRoundRect(x, y, width, height, arcWidth, arcHeight); }
	public void fillRoundRect (int x, int y, int width, int height, int arcWidth, int arcHeight) { g.fillRoundRect(x, y, width, height, arcWidth, arcHeight); }
	public void drawOval (int x, int y, int width, int height) { g.drawOval(x, y, width, height); }
	public void fillOval (int x, int y, int width, int height) { g.fillOval(x, y, width, height); }
	public void drawArc (int x, int y, int width, int height, int startAngle, int arcAngle) { g.drawArc(x, y, width, height, startAngle, arcAngle); }
	public void fillArc (int x, int y, int width, int height, int startAngle, int arcAngle) { g.fillArc(x, y, width, height, startAngle, arcAngle); }
	public void drawPolyline (int[] xPoints, int[] yPoints, int nPoints) { g.drawPolyline(xPoints, yPoints, nPoints); }
	public void drawPolygon (int[] xPoints, int[] yPoints, int nPoints) { g.drawPolygon(xPoints, yPoints, nPoints); }
	public void fillPolygon (int[] xPoints, int[] yPoints, int nPoints) { g.fillPolygon(xPoints, yPoints, nPoints); }
	public void copyArea (int x, int y, int width, int height, int dx, int dy) { g.copyArea(x, y, width, height, dx, dy); }
	
	/**
	 * The given xform is applied to the image before the combined chain and wrapped transform.
	 */
	public boolean drawImage (Image img, AffineTransform xform, ImageObserver obs) { return g.drawImage(img, xform, obs); }
	public void drawImage (BufferedImage img, BufferedImageOp op, int x, int y) { g.drawImage(img, op, x, y); }
	public void drawRenderedImage (RenderedImage img, AffineTransform xform) { g.drawRenderedImage(img, xform); }
	public void drawRenderableImage (RenderableImage img, AffineTransform xform) { g.drawRenderableImage(img, xform); }
	public boolean drawImage (Image img, int x, int y, ImageObserver observer) { return g.drawImage(img, x, y, observer); }
	public boolean drawImage (Image img, int x, int y, int width, int height, ImageObserver observer) { return g.drawImage(img, x, y, width, height, observer); }
	public boolean drawImage (Image img, int x, int y, Color bgcolor, ImageObserver observer) { return g.drawImage(img, x, y, bgcolor, observer); }
	public boolean drawImage (Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) { return g.drawImage(img, x, y, width, height, bgcolor, observer); }
	public boolean drawImage (Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) { return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer); }
	public boolean drawImage (Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) { return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer); }
	
	public GraphicsConfiguration getDeviceConfiguration () { return g.getDeviceConfiguration(); }
	public FontRenderContext getFontRenderContext () { return g.getFontRenderContext(); }
	public FontMetrics getFontMetrics (Font f) { return g.getFontMetrics(f); }
	public Color getColor () { return g.getColor(); }
	public void setColor (Color c) { g.setColor(c); }
	public Paint getPaint () { return g.getPaint(); }
	public void setPaint (Paint paint) { g.setPaint(paint); }
	public Composite getComposite () { return g.getComposite(); }
	public void setComposite (Composite comp) { g.setComposite(comp); }
	public Stroke getStroke () { return g.getStroke(); }
	public void setStroke (Stroke s) { g.setStroke(s); }
	public Color getBackground () { return g.getBackground(); }
	public void setBackground (Color color) { g.setBackground(color); }
	public Font getFont () { return g.getFont(); }
	public void setFont (Font font) { g.setFont(font); }
	public void setPaintMode () { g.setPaintMode(); }
	public void setXORMode (Color c1) { g.setXORMode(c1); }
	public Object getRenderingHint (RenderingHints.Key hintKey) { return g.getRenderingHint(hintKey); }
	public void setRenderingHint (RenderingHints.Key hintKey, Object hintValue) { g.setRenderingHint(hintKey, hintValue); }
	public RenderingHints getRenderingHints () { return g.getRenderingHints(); }
	public void setRenderingHints (Map<?, ?> hints) { g.setRenderingHints(hints); }
	public void addRenderingHints (Map<?, ?> hints) { g.addRenderingHints(hints); }
	
	/**
	 * Like transform(), these apply to points before the chain, so drawing coordinates are changed
	 * first and then the chain is applied.
	 */
	public void translate (int x, int y) { g.translate(x, y); }
	public void translate (double tx, double ty) { g.translate(tx, ty); }
	public void rotate (double theta) { g.rotate(theta); }
	public void rotate (double theta, double x, double y) { g.rotate(theta, x, y); }
	public void scale (double sx, double sy) { g.scale(sx, sy); }
	public void shear (double shx, double shy) { g.shear(shx, shy); }
	public void transform (AffineTransform tx) { g.transform(tx); }
	/**
	 * This replaces the whole transform, so both the chain and the wrapped graphics' transform are
	 * dropped from later drawing.
	 */
	public void setTransform (AffineTransform tx) { g.setTransform(tx); }
	/**
	 * This returns the combined transform, which already includes the chain.
	 */
	public AffineTransform getTransform () { return g.getTransform(); }
	
	/**
	 * The clip is kept in the copy's user space, which includes the chain, so its coordinates are
	 * relative to the chained transform.
	 */
	public Shape getClip () { return g.getClip(); }
	public void setClip (Shape clip) { g.setClip(clip); }
	public void setClip (int x, int y, int width, int height) { g.setClip(x, y, width, height); }
	public Rectangle getClipBounds () { return g.getClipBounds(); }
	public void clip (Shape s) { g.clip(s); }
	public void clipRect (int x, int y, int width, int height) { g.clipRect(x, y, width, height); }
}
