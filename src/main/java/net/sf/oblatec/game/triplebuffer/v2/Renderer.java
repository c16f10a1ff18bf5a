package net.sf.oblatec.game.triplebuffer.v2;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Draws the frames of a {@link JTripleBuffer}.  Both methods are called on 
 * the buffer's render thread.
 */
public interface Renderer {
	
	/**
	 * Draw a whole frame.
	 * @param img the image drawn into, the size of the component
	 * @param g the graphics of that image
	 * @return the area drawn, <code>null</code> for all of it
	 */
	public Rectangle render (BufferedImage img, Graphics2D g);
	
	
	/**
	 * Called before the first frame, and before the next frame whenever 
	 * the component has been resized.
	 * @param newSize the new size of the component
	 */
	public void windowChangedSize (Dimension newSize);
}
