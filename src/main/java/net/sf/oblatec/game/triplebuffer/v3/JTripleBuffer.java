package net.sf.oblatec.game.triplebuffer.v3;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.VolatileImage;

import javax.swing.JComponent;

/**
 * A Swing component whose {@link Renderer} draws on a thread of its own into
 * three rotating {@link VolatileImage}s: one being rendered, the newest
 * finished one, and the one painted.  Painting shows the newest finished
 * frame.
 */
public class JTripleBuffer extends JComponent {
	private static final long serialVersionUID = 1L;
	
	private final Renderer renderer;
	private final VolatileImage[] images = new VolatileImage[3];
	private final Object lock = new Object();
	
	// indices into images
	private int rendering = 0;
	/**
	 * rendering, finished and showing always hold 0, 1 and 2 in some order; every swap exchanges
	 * exactly two of them.
	 */
	private int finished = 1;
	private int showing = 2;
	/**
	 * Set while finished holds a frame that has not been painted yet.
	 */
	private boolean newFrame = false;
	
	private Dimension size;
	private boolean frameSkippingAllowed = true;
	private boolean eventPausing = false;
	private int requests = 0;
	private volatile boolean running = false;
	private Thread thread;
	
	
	public JTripleBuffer(Renderer renderer) {
		this.renderer = renderer;
		// A resize requests a frame, so the new size is drawn even when event pausing is on.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				fireRender();
			}
		});
	}
	
	
	/**
	 * @param allowed <code>true</code>: render requests that pile up are
	 * folded into one frame; <code>false</code>: each request is rendered.
	 */
	public void setFrameSkippingAllowed(boolean allowed) {
		synchronized (lock) {
			frameSkippingAllowed = allowed;
		}
	}
	
	
	/**
	 * @param pausing <code>true</code>: render once per
	 * {@link #fireRender()}; <code>false</code>: render continuously.
	 */
	public void setEventPausing(boolean pausing) {
		synchronized (lock) {
			eventPausing = pausing;
			lock.notifyAll();
		}
	}
	
	
	/**
	 * Request a frame.
	 */
	public void fireRender() {
		synchronized (lock) {
			requests++;
			lock.notifyAll();
		}
	}
	
	
	public void start() {
		synchronized (lock) {
			// A second start while the thread is alive does nothing.
			if (isAlive()) {
				return;
			}
			running = true;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					renderLoop();
				}
			}, "Triple Buffer Renderer");
			thread.setDaemon(true);
			thread.start();
		}
	}
	
	
	public void stop() {
		Thread t;
		synchronized (lock) {
			running = false;
			lock.notifyAll();
			t = thread;
		}
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
	
	
	public boolean isAlive() {
		Thread t = thread;
		return t != null && t.isAlive();
	}
	
	
	void renderLoop() {
		while (running) {
			synchronized (lock) {
				// Waits without a timeout; fireRender, setEventPausing and stop notify the lock.
				while (running && eventPausing && requests <= 0) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				// With skipping, this frame serves all pending requests; otherwise it uses one.
				if (frameSkippingAllowed) {
					requests = 0;
				} else if (requests > 0) {
					requests--;
				}
			}
			// Without a graphics configuration or a size nothing can be drawn; the 100 ms wait
			// keeps continuous mode from spinning.
			if (running && !renderFrame()) {
				// nothing to show on yet: wait for a resize or a request
				synchronized (lock) {
					try {
						lock.wait(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}
	
	
	/**
	 * Renders into the free image and makes it the newest finished one.
	 * @return <code>false</code> if the component cannot show anything yet.
	 */
	boolean renderFrame() {
		GraphicsConfiguration gc = getGraphicsConfiguration();
		int w = getWidth();
		int h = getHeight();
		if (gc == null || w <= 0 || h <= 0) {
			return false;
		}
		if (size == null || size.width != w || size.height != h) {
			size = new Dimension(w, h);
			renderer.windowChangedSize(size);
		}
		VolatileImage img = images[rendering];
		do {
			if (img == null || img.getWidth() != w || img.getHeight() != h
					|| img.validate(gc) == VolatileImage.IMAGE_INCOMPATIBLE) {
				img = gc.createCompatibleVolatileImage(w, h);
				images[rendering] = img;
			}
			Graphics2D g = img.createGraphics();
			try {
				g.setColor(getBackground());
				g.fillRect(0, 0, w, h);
				renderer.render(img, g);
			} finally {
				g.dispose();
			}
		} while (img.contentsLost());
		synchronized (lock) {
			// The new frame becomes finished; the old finished image, possibly never painted, is
			// rendered into next.
			int t = finished;
			finished = rendering;
			rendering = t;
			newFrame = true;
		}
		repaint();
		return true;
	}
	
	
	@Override
	protected void paintComponent(Graphics g) {
		VolatileImage img;
		synchronized (lock) {
			// Only a new frame advances showing; otherwise the last frame is painted again.
			if (newFrame) {
				int t = showing;
				showing = finished;
				finished = t;
				newFrame = false;
			}
			img = images[showing];
		}
		if (img != null) {
			g.drawImage(img, 0, 0, null);
			// Lost contents cannot be shown, so a new frame is requested.
			if (img.contentsLost()) {
				fireRender();
			}
		}
	}
}
