package net.sf.oblatec.game.animation.v1.action;

import java.awt.Color;

import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;

/**
 * Fades an actor from its current alpha value to another alpha value at a given
 * velocity.  The Actor should use this to mix its colors.
 * 
 */
public class FadeAction implements Action
{
	private static final float EPSILON = 0.01F;
	
	/** The alpha-fade parameters
	 */
	private final float endAlpha;
	private final float velocity;
	
	/** The current alpha (value 0.00 to 1.00)
	 */
	private float alpha;
	
	
	public FadeAction(float startAlpha, float endAlpha, float velocity)
	{
		this.alpha = startAlpha;
		this.endAlpha = endAlpha;
		
		this.velocity = velocity;
	}
	
	
	public boolean perform(Actor a)
	{
		boolean ret = true;
		
		// first, are we close enough?
		if (Math.abs(this.alpha - this.endAlpha) < EPSILON)
		{
			this.alpha = this.endAlpha;
			ret = false;
		}
		else
		{
			this.alpha += this.velocity;
			
			// see if we overshot the end
			if ( (this.velocity < 0 && this.alpha < this.endAlpha)
				|| (this.velocity > 0 && this.alpha > this.endAlpha) )
			{
				this.alpha = this.endAlpha;
				ret = false;
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Mixes the given color with the current alpha level (in accordance with
	 * the color's own transparency.  Produces a <strong>new</strong> instance
	 * of a color as Java's is not mutable
	 * @param c the color to mix
	 * @return a new color mixing the original with the current alpha.
	 * @throws NullPointerException if <code>c</code> is <code>null</code>.
	 */
	public Color mixColor(Color c)
	{
		float alphaMix = (c.getAlpha() / 255F) * this.alpha;
		int ia = (int)(alphaMix * 255);
		return new Color(	c.getRed() / 256F,
								c.getGreen()/ 256F,
								c.getBlue() / 256F,
								alphaMix);
	}
	
	
}
