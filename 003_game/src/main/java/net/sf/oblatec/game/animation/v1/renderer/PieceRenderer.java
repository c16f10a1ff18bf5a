package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;

/**
 * Renders a piece of a picture at a given position.
 * 
 * @see net.sf.oblatec.game.animation.v1.renderer.LabelRenderer
 * @see net.sf.oblatec.game.animation.v1.ActorRenderer
 */
public interface PieceRenderer
{
	// PieceRenderer Interface Methods ------------------------------
	/* abstract */ Shape getRawBounds();




	/* abstract */ Shape getBounds(Point poAbsolutePos);




	/* abstract */ void render(Point poAbsolutePos, Graphics2D poGraphics);
}
