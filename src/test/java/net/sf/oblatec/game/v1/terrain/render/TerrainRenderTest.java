/*
 * Renders a flat, empty 200 by 200 map, zoomed far out, into a 640 by 480 image and checks that
 * the drawn terrain is centred on the view.
 */
package net.sf.oblatec.game.v1.terrain.render;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import net.sf.oblatec.game.v1.terrain.LightSource;
import net.sf.oblatec.game.v1.terrain.TerrainMap;
import net.sf.oblatec.game.v1.terrain.Unit;

public class TerrainRenderTest
{
	@Test
	public void farZoomOutStaysCentredOnTheView()
	{
		// flat map, more squares visible than are drawn
		TerrainMap tm = new TerrainMap(200, 200, new byte[200][200]);
		tm.units = new Unit[0];
		tm.lightSources = new LightSource[0];
		TerrainRenderer tr = new TerrainRenderer(tm);
		tr.view.setPlaneToZero(400);
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		tr.windowChangedSize(img.getWidth(), img.getHeight());
		Graphics2D g = img.createGraphics();
		tr.drawImage(g);
		g.dispose();
		// the drawn stretch of the crosshair's row
		int left = 320, right = 320;
		while (left > 0 && (img.getRGB(left - 1, 240) & 0xffffff) != 0) left--;
		while (right < 639 && (img.getRGB(right + 1, 240) & 0xffffff) != 0) right++;
		// The distances from the centre pixel (320, 240) to each end of the non-black stretch on
		// that row must agree within 10 pixels; the walks stop at columns 0 and 639.
		assertEquals(320 - left, right - 320, 10);
	}
}
