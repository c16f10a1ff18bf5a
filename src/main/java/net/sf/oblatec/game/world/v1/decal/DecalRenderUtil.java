/*
 * Computes bounding rectangles over decals, draws decal arrays with per-decal alpha, and
 * repositions one decal inside another by justification or padding. Drawing swaps the Graphics2D
 * composite only when alpha changes and restores the caller's composite at the end.
 */
package net.sf.oblatec.game.world.v1.decal;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class DecalRenderUtil {
	private static final float MAX_ALPHA = .95f;
	private static final float MIN_ALPHA = .05f;


	/*
	 * Changes the passed in base parameter if the addend expands into new
	 * area. For convenience, the base object is returned.
	 */
	public static Rectangle2D addToBounds(Rectangle2D base, Decal d) {
		if (base == null) {
			return createBounds(d);
		}
		
		double rx = base.getX();
		double ry = base.getY();
		double right = rx + base.getWidth();
		double bottom = ry + base.getHeight();
		
		if (d.x < rx) {
			rx = d.x;
		}
		if (d.y < ry) {
			ry = d.y;
		}
		if (d.x + d.width > right) {
			right = d.x+d.width;
		}
		if (d.y + d.height > bottom) {
			bottom = d.y+d.height;
		}
		// Edges are tracked as left, top, right and bottom during the merge and turned back into
		// width and height only here; e.g. base (0,0,10,10) and a 10x10 decal at (5,5) give
		// (0,0,15,15).
		base.setRect(rx, ry, right-rx, bottom-ry);
		return base;
	}
	
	public static Rectangle2D createBounds(Decal d) {
		return new Rectangle2D.Double(
				d.x, d.y, d.width, d.height);
	}
	
	public static Rectangle2D createBounds(Decal[] d) {
		if (d == null || d.length <= 0) {
			return null;
		}
		
		double x, y, right, bottom;
		x = d[0].x;
		y = d[0].y;
		right = x + d[0].width;
		bottom = y + d[0].height;
		
		for (int i=1; i<d.length; i++) {
			if (d[i].x < x) {
				x = d[i].x;
			}
			if (d[i].y < y) {
				y = d[i].y;
			}
			if (d[i].x + d[i].width > right) {
				right = d[i].x+d[i].width;
			}
			if (d[i].y + d[i].height > bottom) {
				bottom = d[i].y+d[i].height;
			}
		}
		
		return new Rectangle2D.Double(x, y, right-x, bottom-y);
	}

	
	/*
	 * This does nothing to prevent off-world positioning. Callers must avoid
	 * going off-world.
	 */
	public static void render(double rootX, double rootY, Graphics2D g,
			Decal[] d) {
		if (d == null) {
			return;
		}
		
		// save off the graphics state while we muck with it
		Composite c = g.getComposite();

		float lastAlpha = -1;
		// Walks from the last entry to the first, so earlier decals are drawn over later ones.
		for (int i = d.length; --i>=0; ) {
			if (d[i].alphaChannel > MIN_ALPHA) {
				// lastAlpha starts at -1, which no alpha passing the 0.05 check above can equal,
				// so the first decal drawn always sets a composite.
				if (lastAlpha != d[i].alphaChannel) {
					// update the composite information on change 
					lastAlpha = d[i].alphaChannel;
					// Alpha of 0.95 or more uses the fully opaque SrcAtop composite; e.g. 0.5
					// gives a half-transparent SrcAtop.
					if (d[i].alphaChannel < MAX_ALPHA) {
						AlphaComposite ac = AlphaComposite.getInstance(
								AlphaComposite.SRC_ATOP, lastAlpha);
						g.setComposite(ac);
					}
					else {
						g.setComposite(AlphaComposite.SrcAtop);
					}
				}
				
				d[i].render(rootX, rootY, g);
			}
		}
		
		// return the graphics to default state
		g.setComposite(c);
	}
	
	
	
	public static enum Justify {
		
		LEFT(new LeftJust()),
		CENTER(new CenterJust()),
		RIGHT(new RightJust()),
		TOP(new LeftJust()),
		BOTTOM(new RightJust()),
		NONE(null),
		;
		
		
		private final RunJust just;
		
		
		private Justify(RunJust just) {
			this.just = just;
		}
		
		
		/**
		 * value comes back unchanged only for NONE; the other constants ignore it and compute a
		 * new start from the base span min..max and the adjusted extent bound.
		 */
		double justify(double value, double min, double max,
				double bound) {
			if (just == null) {
				return value;
			}
			return just.justify(min, max, bound);
		}
	}
	
	interface RunJust {
		
		double justify(double min, double max, double bound);
	}
	
	static class LeftJust implements RunJust {

		@Override
		public double justify(double min, double max, double bound) {
			return min;
		}
	}
	
	static class CenterJust implements RunJust {

		@Override
		public double justify(double min, double max, double bound) {
			// e.g. min 10, max 110, bound 20 gives 10+(100-20)/2 = 50, leaving 40 on each side.
			return min + (max-min-bound)/2;
		}
	}
	
	static class RightJust implements RunJust {

		@Override
		public double justify(double min, double max, double bound) {
			return max - bound;
		}
	}
	
	
	public static void justify(Decal base, Decal toAdjust,
			Justify horizontal, Justify vertical) {
		// The two axes are independent, and TOP and BOTTOM share LEFT's and RIGHT's rules, so any
		// constant works on either axis.
		toAdjust.x = horizontal.justify(toAdjust.x, base.x,
				base.x+base.width, toAdjust.width);

		toAdjust.y = vertical.justify(toAdjust.y, base.y,
				base.y+base.height, toAdjust.height);
	}
	
	/**
	 * Implied width and height is extend right and down.
	 */
	public static void pad(Decal base, Decal padded, double xPad, double yPad) {
		// Only the left and top edges move inward: base x 0, width 100 and xPad 5 give x 5, width
		// 95, so the right edge stays at 100.
		padded.x = base.x + xPad;
		padded.width = base.width - xPad;
		padded.y = base.y + yPad;
		padded.height = base.height - yPad;
	}
}
