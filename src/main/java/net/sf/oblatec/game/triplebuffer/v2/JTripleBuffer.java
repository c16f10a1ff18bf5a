package net.sf.oblatec.game.triplebuffer.v2;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * A Swing component that renders on its own thread into three rotating 
 * images and paints the newest finished one.  While one image is painted 
 * and another holds the newest frame, the third is rendered into.
 * <p />
 * With event pausing, a frame is rendered for each {@link #fireRender()}; 
 * without, frames are rendered continuously.  With frame skipping allowed, 
 * render requests that piled up are folded into one frame.
 */
public class JTripleBuffer extends JComponent {
	
	/** draws the frames. */
	private final Renderer renderer;
	
	/** the three images. */
	private final BufferedImage[] images = new BufferedImage[3];
	
	/** guards the fields below. */
	private final Object lock = new Object();
	
	/** index of the newest finished image, or -1. */
	private int ready = -1;
	
	/** index of the image last painted, or -1. */
	private int showing = -1;
	
	/** render requests not yet rendered. */
	private int requests;
	
	private boolean frameSkipping = true;
	
	private boolean eventPausing = false;
	
	/** the render thread; <code>null</code> when stopped. */
	private Thread thread;
	
	
	/**
	 * Create a buffer drawn by the renderer.
	 * @param r the renderer
	 */
	public JTripleBuffer (Renderer r) {
		renderer = r;
	}
	
	
	/**
	 * Start the render thread.
	 */
	public void start () {
		synchronized (lock) {
			thread = new Thread(new Runnable() {
				public void run () {
					renderLoop();
				}
			}, "JTripleBuffer");
			thread.setDaemon(true);
			thread.start();
		}
	}
	
	
	/**
	 * Stop the render thread, and wait for it to finish its frame.
	 */
	public void stop () {
		Thread t;
		synchronized (lock) {
			t = thread;
			thread = null;
			// Wakes the render loop, so that it sees the thread field changed and returns.
			lock.notifyAll();
		}
		// A join from the render thread itself would never return, so it is skipped.
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller.
				Thread.currentThread().interrupt();
			}
		}
	}
	
	
	/**
	 * @return if the render thread runs
	 */
	public boolean isAlive () {
		Thread t = thread;
		return t != null && t.isAlive();
	}
	
	
	/**
	 * Request a frame.
	 */
	public void fireRender () {
		synchronized (lock) {
			requests++;
			lock.notifyAll();
		}
	}
	
	
	/**
	 * @param allowed if requests that piled up are rendered as one frame
	 */
	public void setFrameSkippingAllowed (boolean allowed) {
		synchronized (lock) {
			frameSkipping = allowed;
		}
	}
	
	
	/**
	 * @param pausing if frames are rendered only on {@link #fireRender()}
	 */
	public void setEventPausing (boolean pausing) {
		synchronized (lock) {
			eventPausing = pausing;
			lock.notifyAll();
		}
	}
	
	
	/**
	 * Paints the newest finished image.
	 */
	@Override
	protected void paintComponent (Graphics g) {
		BufferedImage img = null;
		synchronized (lock) {
			// Marking the painted image as showing keeps the render thread from drawing into it.
			showing = ready;
			if (showing >= 0)
				img = images[showing];
		}
		if (img != null)
			g.drawImage(img, 0, 0, null);
	}
	
	
	private void renderLoop () {
		Thread me = Thread.currentThread();
		Dimension told = null;
		while (true) {
			int index = 0;
			synchronized (lock) {
				// wait for a request (when pausing) and a visible size
				while (thread == me && ((eventPausing && requests == 0) 
						|| getWidth() <= 0 || getHeight() <= 0)) {
					try {
						lock.wait(10);
					} catch (InterruptedException e) {
						return;
					}
				}
				if (thread != me)
					return;
				// With skipping, this frame serves all pending requests; without, it uses one. In
				// continuous mode with no requests this stays 0.
				requests = (frameSkipping || requests == 0) ? 0 : requests - 1;
				// Picks an index that is neither the newest frame nor the one being painted.
				while (index == ready || index == showing)
					index++;
			}
			Dimension size = getSize();
			if (!size.equals(told)) {
				renderer.windowChangedSize(size);
				told = size;
			}
			BufferedImage img = images[index];
			// A missing or wrongly sized image is replaced; it is put into images only after
			// rendering, under the lock.
			if (img == null || img.getWidth() != size.width || img.getHeight() != size.height)
				img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			try {
				// Clears what remains of the older frame this image held.
				g.clearRect(0, 0, size.width, size.height);
				renderer.render(img, g);
			} finally {
				g.dispose();
			}
			synchronized (lock) {
				images[index] = img;
				ready = index;
			}
			repaint();
		}
	}
}
