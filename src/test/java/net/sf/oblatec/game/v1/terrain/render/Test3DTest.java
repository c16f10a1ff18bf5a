/*
 * Opens the Test3D frame, finds its centre canvas and checks that terrain is drawn. Left-drags
 * then take the view to the last column and one step past it, where posX wraps to 0, and the
 * canvas must still draw.
 */
package net.sf.oblatec.game.v1.terrain.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class Test3DTest
{
	@Test(timeout = 30000)
	public void drawsAndADragOntoTheLastColumnDoesNotThrow() throws Exception
	{
		Test3D f = new Test3D();
		f.setSize(640, 480);
		f.setVisible(true);
		try
		{
			// The canvas is taken from the frame's BorderLayout centre slot, and the cast fails if
			// anything other than a Canvas sits there.
			final Canvas c = (Canvas) ((BorderLayout) f.getLayout()).getLayoutComponent(BorderLayout.CENTER);
			assertTrue("the terrain is drawn", drawnPixels(c) > 0);

			// the view starts at column 500: a left-drag of 499 puts it on column 999
			EventQueue.invokeAndWait(new Runnable() {
				public void run()
				{
					c.dispatchEvent(mouse(c, MouseEvent.MOUSE_PRESSED, 100));
					c.dispatchEvent(mouse(c, MouseEvent.MOUSE_DRAGGED, 599));
				}
			});
			// invokeAndWait returns only after the events have been handled on the event thread,
			// so posX already reflects the drag.
			assertEquals(999, f.tvs.posX, 0);
			// the next drag event moves on by its own step only, over the edge
			EventQueue.invokeAndWait(new Runnable() {
				public void run()
				{
					c.dispatchEvent(mouse(c, MouseEvent.MOUSE_DRAGGED, 600));
				}
			});
			// Column 1000 wraps round to 0.
			assertEquals(0, f.tvs.posX, 0);
			assertTrue("the terrain is drawn", drawnPixels(c) > 0);
		}
		finally
		{
			f.dispose();
		}
	}

	static MouseEvent mouse(Canvas c, int id, int x)
	{
		// BUTTON1_DOWN_MASK makes the drags left-button drags; y is fixed at 100, so only x moves
		// the view.
		return new MouseEvent(c, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, 100, 1, false, MouseEvent.BUTTON1);
	}

	/** Takes the next frames the canvas shows; counts the drawn pixels of the last. */
	static int drawnPixels(Canvas c) throws InterruptedException
	{
		int drawn = 0;
		// The sleep sits in the loop's update, so it also runs after the continue taken while the
		// canvas has no size. frames counts only paints with drawn pixels, and the test's
		// 30-second timeout bounds the loop if none ever come.
		for (int frames = 0; frames < 3; Thread.sleep(50))
		{
			if (c.getWidth() <= 0 || c.getHeight() <= 0)
				continue;
			BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			c.paint(g);
			g.dispose();
			drawn = 0;
			for (int x = 0; x < img.getWidth(); x++)
				for (int y = 0; y < img.getHeight(); y++)
					if ((img.getRGB(x, y) & 0xffffff) != 0) drawn++;
			if (drawn > 0) frames++;
		}
		return drawn;
	}
}
