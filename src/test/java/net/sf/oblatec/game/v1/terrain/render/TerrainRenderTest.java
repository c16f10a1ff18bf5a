package net.sf.oblatec.game.v1.terrain.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import net.sf.oblatec.game.v1.terrain.TerrainMapGen;

public class TerrainRenderTest
{
	@Test
	public void generatedMapIsDrawn()
	{
		TerrainRenderer tr = new TerrainRenderer(new TerrainMapGen().generate(200, 200));
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		tr.windowChangedSize(img.getWidth(), img.getHeight());
		Graphics2D g = img.createGraphics();
		tr.drawImage(g);
		g.dispose();
		int drawn = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if ((img.getRGB(x, y) & 0xffffff) != 0) drawn++;
		assertTrue("drawn pixels: " + drawn, drawn > img.getWidth() * img.getHeight() / 2);
	}

	@Test
	public void heapGivesLargestFirstAndSortsAscending()
	{
		double[] keys = { 3, 9, 1, 7, 5, 8, 2, 6, 4, 0 };
		Heap h = new Heap(4, 2);
		for (double k : keys) h.add(k, Double.valueOf(k));
		for (int k = 9; k >= 0; k--) assertEquals(Double.valueOf(k), h.getNext());
		assertEquals(0, h.length());
		assertNull(h.getNext());

		h.addSet(keys, new Object[keys.length], keys.length);
		h.sort();
		assertEquals(keys.length, h.length());
		double[] sorted = new double[keys.length];
		System.arraycopy(h.heapKey, 0, sorted, 0, keys.length);
		assertArrayEquals(new double[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, sorted, 0);
	}
}
