/*
 * Hosts the applet in a frame with a stub whose code base is the working directory, then starts
 * it. The test polls snapshots of the triple buffer until the start screen shows. It then checks
 * that stop() ends the buffer's thread, and it disposes of the applet and frame in every case.
 */
package net.sf.oblatec.game.animation.v1.test;

import static org.junit.Assert.assertFalse;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import net.sf.oblatec.game.triplebuffer.v2.JTripleBuffer;
import standin.applet.AppletHost;

public class DontReachZeroAppletTest {
	
	@Test(timeout = 30000)
	public void startRunsTheGameInTheAppletAndStopEndsIt() throws Exception {
		DontReachZeroApplet applet = new DontReachZeroApplet();
		applet.setStub(new AppletHost(new File(".").toURI().toURL()));
		Frame f = new Frame();
		// The frame is shown before start(), so the buffer can be laid out and get a size.
		f.add(applet);
		f.setSize(640, 480);
		applet.init();
		f.setVisible(true);
		applet.start();
		try {
			JTripleBuffer buffer = (JTripleBuffer) applet.getContentPane().getComponent(0);
			// the start screen is drawn: more than the cleared background
			Set<Integer> colors = new HashSet<>();
			// Polls every 50 ms until a single snapshot holds at least two colours, which means
			// more than a cleared background was drawn.
			while (colors.size() < 2) {
				Thread.sleep(50);
				// Skips passes before layout, as a BufferedImage needs a positive width and
				// height.
				if (buffer.getWidth() <= 0 || buffer.getHeight() <= 0)
					continue;
				BufferedImage img = new BufferedImage(buffer.getWidth(), buffer.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics g = img.getGraphics();
				buffer.paint(g);
				g.dispose();
				colors.clear();
				// Sampling every second pixel in each direction is enough to find a second colour.
				for (int x = 0; x < img.getWidth(); x += 2)
					for (int y = 0; y < img.getHeight(); y += 2)
						colors.add(img.getRGB(x, y));
			}
			applet.stop();
			// Once stop() returns, the buffer's thread must already be dead.
			assertFalse(buffer.isAlive());
		} finally {
			// The finally block releases the applet and frame even if the wait or assertion fails.
			applet.destroy();
			f.dispose();
		}
	}
}
