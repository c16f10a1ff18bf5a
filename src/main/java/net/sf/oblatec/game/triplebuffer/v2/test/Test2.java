/*
 * Draws the same scene as Test, but the JTripleBuffer is set to allow frame skipping and to pause
 * on events, and each mouse click on it calls fireRender. Each render clears to black and draws k
 * random translucent 50x100 ovals. k steps up by one per call and wraps to 0 after 4999.
 */
package net.sf.oblatec.game.triplebuffer.v2.test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

import net.sf.oblatec.game.triplebuffer.v2.JTripleBuffer;
import net.sf.oblatec.game.triplebuffer.v2.Renderer;

class Test2
	implements Renderer
{

	public static void main(String[] args) {
		JFrame frame = new JFrame("Swing Triple Buffer Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setLayout(new BorderLayout());
	
		Test2 t = new Test2();
		// Declared final so the anonymous mouse listener below can call fireRender on it.
		final JTripleBuffer buffer = new JTripleBuffer(t);
		buffer.setFrameSkippingAllowed(true);
		buffer.setEventPausing(true);
		buffer.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent event) {
			}
			
			@Override
			public void mousePressed(MouseEvent event) {
			}
			
			@Override
			public void mouseExited(MouseEvent event) {
			}
			
			@Override
			public void mouseEntered(MouseEvent event) {
			}
			
			// This is the only mouse callback with a body, so pressing, releasing, entering and
			// leaving the buffer do nothing.
			@Override
			public void mouseClicked(MouseEvent event) {
				buffer.fireRender();
			}
		});
		frame.getContentPane().add(buffer, BorderLayout.CENTER);
		
		frame.pack();
		frame.setSize(200, 100);
		frame.setVisible(true);
		
		buffer.start();
	}

	
	int k = 1000;
	/**
	 * Both stay -1 until windowChangedSize runs, and until then every oval is placed from these
	 * negative bounds.
	 */
	int width = -1;
	int height = -1;
	
	@Override
	public Rectangle render(BufferedImage img, Graphics2D g) {
		g.setColor(Color.black);
		g.fillRect(0, 0, width-1, height-1);
		System.out.println("drawing " + k);
		for (int i = 0; i < k; i++) {
			Color c = new Color(
					(float)Math.random(), (float)Math.random(), 
					(float)Math.random(), (float)Math.random());
			g.setColor(c);
			int x = (int)Math.floor(Math.random() * width);
			int y = (int)Math.floor(Math.random() * height);
			g.fillOval(x, y, 50, 100);
		}
		k++;
		// 4999 + 1 wraps to 0, so the oval count cycles 1000 … 4999, 0, 1 …
		k %= 5000;
		return null;
	}

	@Override
	public void windowChangedSize(Dimension newSize) {
		this.width = newSize.width;
		this.height = newSize.height;
	}

}
