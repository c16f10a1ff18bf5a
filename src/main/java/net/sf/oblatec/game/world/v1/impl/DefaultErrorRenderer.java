package net.sf.oblatec.game.world.v1.impl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.VolatileImage;
import java.util.ArrayList;
import java.util.List;

import net.sf.oblatec.game.world.v1.Actor;
import net.sf.oblatec.game.world.v1.ActorRenderer;

/**
 * Shows the current error as text over the whole logical screen, and prints its stack trace once
 * for each error set.
 */
public class DefaultErrorRenderer implements ErrorRenderer {
	
	private Throwable error;
	private AffineTransform world2screen;
	private boolean reported = false;


	@Override
	public void render(Actor a, Graphics2D g) {
		g.setBackground(Color.BLACK);
		g.setColor(Color.YELLOW);
		Font f = new Font("Dialog", Font.PLAIN, 18);
		g.clearRect(0, 0, SCREEN_SIZE.width, SCREEN_SIZE.height);

		final FontRenderContext frc = g.getFontRenderContext();
		// y is the text baseline, so a line's height is added before the line is drawn; this keeps
		// the first line's glyphs below the top edge.
		int y = 2;
		int lastHeight = 0;
		for (String s : getErrorMessage()) {
			if (s == null) {
				// A null entry repeats the previous line's height, leaving one blank line.
				y += lastHeight;
				continue;
			}
			
			GlyphVector gv = f.createGlyphVector(frc, s);
			lastHeight = gv.getOutline().getBounds().height;
			y += lastHeight;
			g.drawGlyphVector(gv, 2, y);
		}
		
		// Prints once per error; setError clears the flag so a new error is printed again.
		if (!reported && error != null) {
			error.printStackTrace();
			reported = true;
		}
	}

	
	/**
	 * At the moment returns raw data
	 */
	public Throwable getError() {
		return error;
	}


	/**
	 * If you want to display an error message, get the error message for the
	 * error instead, if it does not exist, then use the class name. The
	 * message is localized.
	 * 
	 * @return an array of messages for the error. The entries in the array are
	 * to be used as separate lines. {@code null} entries indicate spacing should
	 * exist between the lines on either side. If no error exists, a simple
	 * "No error" message is returned in 1 array entry.
	 */
	public String[] getErrorMessage() {
		if (error == null) {
			return new String[] { "No error" };
		}
		
		List<String> ret = new ArrayList<String>();
		ret.add("Unexpected error encountered:");
		String msg = error.getLocalizedMessage();
		// Falls back to getMessage, then to the class name, so the second line is never empty.
		if (msg == null || msg.length() <= 0) {
			msg = error.getMessage();
			if (msg == null || msg.length() <= 0) {
				msg = error.getClass().getName();
			}
		}
		ret.add(msg);
		ret.add(null);
		ret.add("Reference the Java Console for more information");
		
		return ret.toArray(new String[ret.size()]);
	}
	
	@Override
	public boolean containsPoint(Actor a, Point2D p) {
		if (error == null) {
			return false;
		}
		return true;
	}

	@Override
	public Rectangle getVisibleArea(Actor a) {
		if (error == null) {
			// Without an error the area is a 1x1 rectangle at (-2,-2), outside the screen.
			return new Rectangle(-2,-2, 1, 1);
		}
		return SCREEN_SIZE;
	}

	@Override
	public Rectangle render(VolatileImage img, Graphics2D g) {
		Actor a = new Actor("temp actor for rendering");
		a.getPosition().setLocation(0,0);
		Graphics2D g2;
		if (world2screen != null) {
			g2 = (Graphics2D)g.create();
			g2.setTransform(world2screen);
			g2.setClip(ActorRenderer.SCREEN_SIZE.x+1, ActorRenderer.SCREEN_SIZE.y+1,
					ActorRenderer.SCREEN_SIZE.width-2, ActorRenderer.SCREEN_SIZE.height-2);
		}
		else {
			g2 = g;
		}
		render(a, g2);
		// Disposes only the copy made here; the caller's Graphics stays usable.
		if (g2 != g) {
			g2.dispose();
		}
		return null;
	}

	@Override
	public void windowChangedSize(Dimension newSize) {
		world2screen = DefaultWorldRenderer.createWorld2Screen(newSize);
	}
	
	@Override
	public void setError(Throwable t) {
		this.error = t;
		reported = false;
	}
	
}
