package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;

/**
 * Renders a single line of text in a given font and color.
 * 
 * @see net.sf.oblatec.game.animation.v1.renderer.PieceRenderer
 * @see net.sf.oblatec.game.animation.v1.ActorRenderer
 */
public class LabelRenderer
		implements PieceRenderer
{
	// Fields -------------------------------------------------------
	private Font font;
	private Color color;
	private String text;

	// These two are cached fields for convenience and efficiency
	private Rectangle textBounds;
	private FontRenderContext frc;




	// Constructor(s) -----------------------------------------------
	/**
	 * Creates a new <code>LabelRenderer</code> instance.
	 */
	public LabelRenderer()
	{
	}




	/**
	 * Creates a new <code>LabelRenderer</code> instance.
	 */
	public LabelRenderer(Font poFont, Color poColor, String psText)
	{
		font = poFont;
		color = poColor;
		text = psText;
		setupTextBounds();
	}




	// Public Methods -----------------------------------------------
	public void setFont(Font f)
	{
		font = f;
		setupTextBounds();
	}




	public void setColor(Color poColor)
	{
		color = poColor;
	}




	public void setText(String psText)
	{
		text = psText;
		setupTextBounds();
	}




	public Font getFont() { return font; }




	public Color getColor() { return color; }




	public String getText() { return text; }




	// PieceRenderer Interface Methods ------------------------------
	/* (non-Javadoc) (from PieceRenderer) */
	public Shape getRawBounds() { return getTextBounds(); }




	/* (non-Javadoc) (from PieceRenderer) */
	public Shape getBounds(Point poAbsolutePos) { return getTextBounds(poAbsolutePos); }




	/* (non-Javadoc) (from PieceRenderer) */
	public void render(Point poAbsolutePos, Graphics2D poGraphics)
	{
		setFontRenderContext(poGraphics.getFontRenderContext());
		Rectangle bounds = getTextBounds(poAbsolutePos);
		poGraphics.setColor(getColor());
		poGraphics.setFont(font);
		poGraphics.drawString(getText(),
				bounds.x,
				bounds.y + bounds.height);
	}




	// Protected Methods --------------------------------------------
	/**
	 * Sets the field <code>frc</code> to the provided value,
	 * and if it changed, then this causes a recalculation
	 * of the text bounds.
	 */
	protected void setFontRenderContext(FontRenderContext f)
	{
		if (frc != f)
		{
			frc = f;
			setupTextBounds();
		}
	}




	/**
	 * Re-calculates the text bounds when both the <code>Font</code> and
	 * the text are set.  Without a <code>FontRenderContext</code>, one
	 * from an off-screen image is used.
	 */
	protected void setupTextBounds()
	{
		Font f = getFont();
		String t = getText();

		if (f != null && t != null)
		{
			FontRenderContext ourFRC = frc;

			if (ourFRC == null)
			{
				BufferedImage bi = new BufferedImage(100, 100,
						BufferedImage.TYPE_INT_RGB);
				ourFRC = ((Graphics2D) bi.getGraphics()).getFontRenderContext();
			}
			textBounds = font.getStringBounds(t, ourFRC).getBounds();
		}
	}




	/**
	 * Returns the cached text bounds, calculating them if needed.
	 */
	protected Rectangle getTextBounds()
	{
		if (textBounds == null)
			setupTextBounds();
		return textBounds;
	}




	/**
	 * Returns the text bounds moved to the given absolute position.
	 */
	protected Rectangle getTextBounds(Point absPos)
	{
		Rectangle ret = getTextBounds();

		if (ret != null)
		{
			// we modify whatever we actually return, so let's not change our
			// local textBounds variable.
			ret = new Rectangle(textBounds);

			ret.x = absPos.x;
			ret.y = absPos.y;
		}

		return ret;
	}
}
