/*
 * Runs two demo renderers on a JTripleBuffer that is never shown and reads their frame counter k
 * from the test thread while the buffer renders. The first demo renders without being asked. With
 * event pausing on, Test2 renders only when fireRender asks, so the second test can count frames
 * exactly.
 */
package net.sf.oblatec.game.triplebuffer.v2.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

import net.sf.oblatec.game.triplebuffer.v2.JTripleBuffer;

/**
 * The triple buffer demos' renderers on a buffer that is not shown.  Each 
 * demo frame adds one to the renderer's <code>k</code> (from 1000).
 */
public class TripleBufferDemosTest {
	
	/**
	 * Polls every 10 ms for up to 500 tries, about five seconds, and returns quietly on timeout;
	 * callers assert afterwards, so a stall shows up as a failed assertion rather than a hang.
	 */
	private static void waitFor(java.util.function.BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 500 && !c.getAsBoolean(); i++)
			Thread.sleep(10);
	}
	
	@Test
	public void testRendersContinuouslyAtTheComponentSize() throws InterruptedException {
		net.sf.oblatec.game.triplebuffer.v2.test.Test t = new net.sf.oblatec.game.triplebuffer.v2.test.Test();
		JTripleBuffer buffer = new JTripleBuffer(t);
		buffer.setFrameSkippingAllowed(false);
		buffer.setSize(60, 30);
		buffer.start();
		waitFor(() -> t.k > 1003);
		buffer.stop();
		assertTrue(t.k > 1003);
		// The renderer sees the size that was set before start, 60 by 30.
		assertEquals(60, t.width);
		assertEquals(30, t.height);
		// the newest frame is painted
		BufferedImage shown = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB);
		buffer.paint(shown.getGraphics());
		// Opaque black reads as 0xFF000000 from a TYPE_INT_RGB image, so any other value means the
		// demo drew at (40, 25).
		assertTrue(shown.getRGB(40, 25) != 0xFF000000);
	}
	
	@Test
	public void test2RendersOncePerFireRenderAndFoldsPiledUpRequestsOnlyWhenSkipping() throws InterruptedException {
		Test2 t = new Test2();
		JTripleBuffer buffer = new JTripleBuffer(t);
		buffer.setEventPausing(true);
		buffer.setFrameSkippingAllowed(false);
		buffer.setSize(60, 30);
		buffer.start();
		// No request means no frame, so k is still at its starting 1000.
		Thread.sleep(100);
		assertEquals(1000, t.k);
		buffer.fireRender();
		buffer.fireRender();
		buffer.fireRender();
		waitFor(() -> t.k == 1003);
		// The extra wait shows that three requests gave exactly three frames and no more.
		Thread.sleep(100);
		assertEquals(1003, t.k);
		buffer.stop();
		
		// Requests made while stopped pile up; with skipping allowed they fold into one frame on
		// start, so k rises only to 1004.
		buffer.setFrameSkippingAllowed(true);	// as Test2
		buffer.fireRender();
		buffer.fireRender();
		buffer.fireRender();
		buffer.start();
		waitFor(() -> t.k == 1004);
		Thread.sleep(100);
		buffer.stop();
		assertEquals(1004, t.k);
	}
}
