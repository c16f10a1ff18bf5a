package net.sf.oblatec.game.triplebuffer.v3;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.VolatileImage;

/**
 * Draws the frames of a {@link JTripleBuffer}, on its render thread.
 */
public interface Renderer
{
	/**
	 * Draw one frame.
	 * @param img the image drawn into
	 * @param g the graphics of the image
	 * @return the area changed, or <code>null</code>
	 */
	Rectangle render(VolatileImage img, Graphics2D g);
	
	/**
	 * Called before the first frame and whenever the component is resized.
	 */
	void windowChangedSize(Dimension newSize);
}
