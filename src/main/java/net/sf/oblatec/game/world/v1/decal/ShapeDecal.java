/*
 * Base for decals drawn as a Shape built at the render offset, then filled, outlined, or both as
 * the two flags choose.
 */
package net.sf.oblatec.game.world.v1.decal;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * Used to draw shapes onto the screen.
 */
public abstract class ShapeDecal extends Decal {
	
	public Paint fill;
	public boolean doFill;
	public Stroke stroke;
	public boolean doStroke;
	
	
	@Override
	public void render(double x0, double y0, Graphics2D g) {
		Shape r = createShape(x0, y0);
		if (doFill) {
			Paint p = g.getPaint();
			if (fill != null) {
				g.setPaint(fill);
			}
			else {
				// Without a fill paint the base color is used; the saved paint is restored after
				// filling.
				g.setColor(baseColor);
			}
			g.fill(r);
			g.setPaint(p);
		}
		if (doStroke) {
			Stroke s = g.getStroke();
			if (stroke != null) {
				g.setStroke(stroke);
			}
			
			// The outline always uses baseColor; only the stroke is restored afterwards.
			g.setColor(baseColor);
			g.draw(r);
			g.setStroke(s);
		}
	}
	
	
	protected abstract Shape createShape(double x, double y);
	
}
