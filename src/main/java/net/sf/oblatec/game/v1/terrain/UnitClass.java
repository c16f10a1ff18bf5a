/*
 * Holds one unit type's animation frames, built once in the constructor from an image type code,
 * and on each tick advances a unit's frame and then its motion and position. Type 0 loads a bitmap
 * resource, type 1 draws six red frames, and any other type draws one square in a color from the
 * table.
 */
package net.sf.oblatec.game.v1.terrain;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class UnitClass
{
	/**
	 * Indexed by image type; entries 0 and 1 stay null because those types take other branches of
	 * init.
	 */
	private static final Color[] COLORS = { null, null, Color.black, Color.blue,
			Color.cyan, Color.darkGray, Color.gray, Color.green,
			Color.lightGray, Color.magenta, Color.orange, Color.pink,
			Color.red, Color.white, Color.yellow };
	final String name;
	final Image[] img;
	final int type;
	
	/**
	 * Returns the number of possible color-based type values.
	 */
	public static final int MAX_COLOR_TYPE = COLORS.length;
	
	
	public UnitClass(String name, int imgType)
	{
		this.name = name;
		this.type = imgType;
		// read image
		try
		{
			this.img = init(imgType);
		}
		catch (IOException ex)
		{
			throw new IllegalStateException(ex);
		}
	}
	
	
	public void updateUnit(Unit u)
	{
		// Cycles the frame through 0 to img.length-1; with type 1's six frames, frame 5 wraps to
		// 0.
		u.animFrame = (byte) ((u.animFrame + 1) % img.length);
		u.motion.updateTimeTick();
		u.motion.updatePosition(u.pos);
	}
	
	
	private static Image[] init(int type) throws IOException
	{
		Image[] ret;
		if (type == 0)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream is = ClassLoader.getSystemResourceAsStream(
					"net/sf/oblatec/game/v1/terrain/happy.bmp");
			try
			{
				byte[] buf = new byte[4096];
				// read returns -1 at end of stream, which ends the loop.
				int len = is.read(buf);
				while (len > 0)
				{
					baos.write(buf, 0, len);
					len = is.read(buf);
				}
			}
			finally
			{
				is.close();
			}
			ret = new Image[] { Toolkit.getDefaultToolkit().createImage(
					baos.toByteArray()) };
		}
		else if (type == 1)
		{
			int i, n = 6;
			ret = new Image[n];
			for (i = 0; i < n; i++)
			{
				final int size = 60;
				BufferedImage img = createImage(size,size);
				Graphics gg = img.getGraphics();
				Color col = Color.red;
				gg.setColor(col);
				// Frame i starts at (i*10, i*10) and is clipped at the 60-pixel edge, so frame 5
				// covers only 50 to 60 and the block shrinks toward the lower-right.
				gg.fillRect(i * 10, i * 10, size+3 - i * 10, size+3 - i * 10);
				ret[i] = img;
			}
		}
		else
		{
			final int size = 10;
			BufferedImage img = createImage(size,size);
			Graphics gg = img.getGraphics();
			// Types here must lie from 2 to MAX_COLOR_TYPE-1.
			Color col = COLORS[type];
			gg.setColor(col);
			// The rectangle is larger than the image and is clipped, so the whole 10x10 image is
			// filled.
			gg.fillRect(0, 0, 3*size, 3*size);
			ret = new Image[] { img };
		}
		return ret;
	}
	
	
	private static BufferedImage createImage(int w, int h)
	{
		final ColorModel c = ColorModel.getRGBdefault();
		final WritableRaster r = c.createCompatibleWritableRaster(w, h);
		final BufferedImage img =
			new BufferedImage(c, r, c.isAlphaPremultiplied(), null);
		return img;
	}
}
