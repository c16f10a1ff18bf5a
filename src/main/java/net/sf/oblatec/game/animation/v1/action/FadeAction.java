package net.sf.oblatec.game.animation.v1.action;

import java.awt.Color;

import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.renderer.ColorMixer;

/**
 * This fades color in and out.  It is implemented as color re-mixing, so 
 * something that is solid color will have its alpha reset, so be aware 
 * of that.
 */
public class FadeAction implements Action, ColorMixer {
	
	/** how close to we have to be to consider it 0. */
	private static final float EPSILON = 0.010f;

	/** what alpha to end on.  should be 0 or 1. */
	private final float endAlpha;
	/** the velocity. */
	private final float velocity;

	/** the current alpha. */
	private float alpha;
	
	
	/**
	 * create a new fade action; this scales an alpha.
	 * @param startAlpha the starting alpha.  
	 * @param endAlpha the ending alpha.  this should be near 0 or 1.
	 * @param velocity how much change will occur every tick.  this 
	 *   should be positive for 'adding opacity' and negative for 
	 *   'becoming more transparent'.
	 */
	public FadeAction (float startAlpha, float endAlpha, float velocity) {
		
		this.alpha = startAlpha;
		this.endAlpha = endAlpha;
		this.velocity = velocity;
	}
	

	
	

	

	/**
	 * {@inheritDoc}
	 */
	public boolean perform(Actor a) {
		boolean ret;
		
		// Within EPSILON of the end, snap to it and finish without another step.
		if (Math.abs(alpha - endAlpha) < EPSILON) {
			this.alpha = endAlpha;
			ret = false;
		} else {
			// we still need to add
			this.alpha += this.velocity;
			// An overshoot is clamped to endAlpha. With velocity 0, alpha never changes, so it
			// finishes only if it starts within EPSILON.
			if (((this.velocity < 0)  &&  (this.alpha < endAlpha))  ||
			    ((this.velocity > 0)  &&  (this.alpha > endAlpha))) {
				
				this.alpha = endAlpha;
				ret = false;
			} else {
				ret = true;
			}
		}
		
		
		
		return ret;
	}
	
	
	
	
	/**
	 * {@inheritDoc}
	 */
	public Color mixColor(Color c) {
		// Scales the color's own alpha; 128/255 alpha at this.alpha 0.5 gives about 0.25. The
		// float Color constructor rejects values outside 0..1.
		float alphaMix = ((c.getAlpha()/255f) * this.alpha);
		return new Color(c.getRed()/255f, c.getGreen()/255f, 
				c.getBlue()/255f, alphaMix);
	}
}
