/*
 * Wraps a colorable piece and, at each render, sets the piece's color to the base color passed
 * through the mixer, then draws the piece. Without a mixer the base color is used as it is. Bounds
 * and cleanup are forwarded to the wrapped piece, and size calls are forwarded only when that
 * piece supports sizing.
 */
package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;

import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.Cleanup;
import net.sf.oblatec.game.animation.v1.action.FadeAction;

public class ColorMixerRenderer<R extends PieceRenderer & SettableColor>
		implements PieceRenderer, SettableColor, SettableSize, Cleanup {
	
	private ColorMixer fader;
	private R renderer;
	/**
	 * The base color is kept apart from the wrapped piece's own color, which render overwrites
	 * each time, so the mixer always starts from this value.
	 */
	private Color baseColor;
	
	public ColorMixerRenderer() {
		// do nothing
	}
	
	public ColorMixerRenderer(ColorMixer fader, R renderer, Color baseColor) {
		this.fader = fader;
		this.renderer = renderer;
		this.baseColor = baseColor;
	}
	
	public void setFader(FadeAction fader) {
		this.fader = fader;
	}
	
	public ColorMixer getColorMixer() {
		return this.fader;
	}
	
	public void setRenderer(R renderer) {
		this.renderer = renderer;
	}
	
	public R getRenderer() {
		return this.renderer;
	}
	
	public void setColor(Color baseColor) {
		this.baseColor = baseColor;
	}
	
	public Color getColor() {
		return this.baseColor;
	}
	
	public Shape getBounds(Point2D p) {
		return this.renderer.getBounds(p);
	}
	
	public Shape getRawBounds() {
		return this.renderer.getRawBounds();
	}
	
	public void render(Point2D p, Graphics2D g) {
		Color c;
		if (this.fader != null) {
			c = this.fader.mixColor(this.baseColor);
		} else {
			c = this.baseColor;
		}
		// The mixed color is written into the wrapped piece, so after a render its getColor
		// returns the mixed value, not the base one.
		this.renderer.setColor(c);
		this.renderer.render(p, g);
	}
	
	/**
	 * The size getters report 0 when the wrapped piece has no size, while the setters below throw
	 * in that case.
	 */
	public int getHeight() {
		if (this.renderer instanceof SettableSize) {
			return ((SettableSize) this.renderer).getHeight();
		}
		return 0;
	}
	
	public int getWidth() {
		if (this.renderer instanceof SettableSize) {
			return ((SettableSize) this.renderer).getWidth();
		}
		return 0;
	}
	
	public void setHeight(int height) {
		if (this.renderer instanceof SettableSize) {
			((SettableSize) this.renderer).setHeight(height);
		} else {
			throw new IllegalStateException("Not supported");
		}
	}
	
	public void setWidth(int width) {
		if (this.renderer instanceof SettableSize) {
			((SettableSize) this.renderer).setWidth(width);
		} else {
			throw new IllegalStateException("Not supported");
		}
	}
	
	public void cleanup(Actor a) {
		if (this.renderer instanceof Cleanup) {
			((Cleanup) this.renderer).cleanup(a);
		}
	}
}
