/*
 * Forwards mixing to a mixer that can be swapped at any time, and returns the base color unchanged
 * while none is set.
 */
package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.Color;

public class ColorMixerProxy implements ColorMixer {
	private ColorMixer proxy;
	
	public ColorMixerProxy() {
		// do nothing
	}
	
	public ColorMixerProxy(ColorMixer cm) {
		this.proxy = cm;
	}
	
	public void setProxy(ColorMixer proxy) {
		this.proxy = proxy;
	}
	
	public ColorMixer getProxy() {
		return this.proxy;
	}
	
	public Color mixColor(Color c) {
		if (this.proxy == null) {
			return c;
		}
		return this.proxy.mixColor(c);
	}
}
