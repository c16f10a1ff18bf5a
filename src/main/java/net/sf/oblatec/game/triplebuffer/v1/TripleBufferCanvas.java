package net.sf.oblatec.game.triplebuffer.v1;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * An AWT canvas that renders continuously on its own thread into three
 * rotating images: while one image is shown and the newest finished one
 * waits to be shown, the third is drawn into.  Painting shows the newest
 * finished image.
 */
public abstract class TripleBufferCanvas
	extends Canvas
	implements Runnable
{
	private final BufferedImage[] images = new BufferedImage[3];
	/** index of the newest finished image not yet shown, or -1 */
	private int ready = -1;
	/** index of the image being shown, or -1 */
	private int showing = -1;
	private boolean frameSkippingAllowed = true;


	/**
	 * Draws one frame into the image the render thread hands over.
	 */
	public abstract void drawImage(Graphics2D g);


	/**
	 * Called on the render thread before the first frame and whenever the
	 * canvas has a new size ({@link #getWidth()}, {@link #getHeight()}).
	 */
	protected void windowChangedSize()
	{
	}


	/**
	 * @param allowed <code>true</code> if a finished frame may be replaced
	 *		by a newer one before it is shown; <code>false</code> if the
	 *		render thread waits until each frame has been shown.
	 */
	public synchronized void setFrameSkippingAllowed(boolean allowed)
	{
		frameSkippingAllowed = allowed;
		notifyAll();
	}


	/**
	 * Starts the render thread.
	 */
	public void start()
	{
		Thread t = new Thread(this, "TripleBufferCanvas");
		t.setDaemon(true);
		t.start();
	}


	public void run()
	{
		try
		{
			while (true)
			{
				// Before layout the size is zero, and zero-sized images cannot be created, so this
				// polls every 20 ms.
				int w = getWidth(), h = getHeight();
				if (w <= 0 || h <= 0)
				{
					Thread.sleep(20);
					continue;
				}
				int next;
				synchronized (this)
				{
					// On resize all three images are rebuilt and both indices are cleared, since
					// they pointed at frames of the old size.
					if (images[0] == null || images[0].getWidth() != w
							|| images[0].getHeight() != h)
					{
						for (int i = 0; i < 3; i++)
							images[i] = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
						ready = showing = -1;
						// Runs on the render thread with the canvas lock held.
						windowChangedSize();
					}
					// At most two indices are taken, so one of 0 to 2 is always free.
					next = 0;
					while (next == ready || next == showing) next++;
				}
				Graphics2D g = images[next].createGraphics();
				try
				{
					drawImage(g);
				}
				finally
				{
					g.dispose();
				}
				synchronized (this)
				{
					while (!frameSkippingAllowed && ready >= 0) wait();
					ready = next;
				}
				repaint();
			}
		}
		catch (InterruptedException ex)
		{
			// the render thread ends
		}
	}


	/**
	 * Paints without clearing first: the image covers the canvas.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}


	public void paint(Graphics g)
	{
		BufferedImage img = null;
		synchronized (this)
		{
			if (ready >= 0)
			{
				// Taking the ready image frees the previously shown one for rendering.
				showing = ready;
				ready = -1;
				notifyAll();
			}
			if (showing >= 0) img = images[showing];
		}
		if (img != null) g.drawImage(img, 0, 0, null);
	}
}
