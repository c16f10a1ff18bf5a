/*
 * An AWT test window that generates a 1000 by 1000 terrain map and draws it through a
 * TerrainRenderer on a triple-buffered canvas, while a TerrainMover lets the mouse move the view.
 * Each call to the canvas's drawImage renders a frame and then advances every unit and light
 * source by one tick. A panel at the bottom edits the TerrainViewSpace shared by the renderer and
 * the mover: pressing Enter in a field applies the parsed number. Closing the window exits the
 * JVM.
 */
package net.sf.oblatec.game.v1.terrain.render;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import net.sf.oblatec.game.triplebuffer.v1.TripleBufferCanvas;
import net.sf.oblatec.game.v1.terrain.LightSource;
import net.sf.oblatec.game.v1.terrain.TerrainMap;
import net.sf.oblatec.game.v1.terrain.TerrainMapGen;
import net.sf.oblatec.game.v1.terrain.TerrainMover;
import net.sf.oblatec.game.v1.terrain.TerrainViewSpace;
import net.sf.oblatec.game.v1.terrain.Unit;

class Test3D extends Frame {

	// test stuff
	TerrainRenderer tr;
	/**
	 * Initialized at the field declaration, so the map exists before the constructor builds the
	 * renderer from it.
	 */
	TerrainMap tm = new TerrainMapGen().generate(1000, 1000);

	TerrainViewSpace tvs;
	TextField tfEye2Plane;
	TextField tfPlane2Zero;
	TextField tfSquareX;
	TextField tfSquareY;

	TextField tfLsR;
	TextField tfLsG;
	TextField tfLsB;

	public static void main(String[] av)
	{
		Test3D f = new Test3D();
		f.setSize(640, 480);
		f.setVisible(true);
		f.show();
	}

	/**
	 * Connects the canvas callbacks to the renderer and to the world update of the enclosing
	 * frame.
	 */
	protected class TerrainCanvas
	extends TripleBufferCanvas
	{

		public void drawImage(Graphics2D img)
		{
			tr.drawImage(img);
			// The world advances after the frame is drawn, so each frame shows the state from the
			// previous tick. Frame drawing therefore sets the simulation rate.
			Test3D.this.update();
		}

		protected void windowChangedSize()
		{
			// Passes the new canvas size to the renderer so its projection fits the current
			// window.
			tr.windowChangedSize(getWidth(), getHeight());
		}
	}

	public Test3D()
	{
		super("Triple Buffer Test");
		setLayout(new BorderLayout());

		this.tr = new TerrainRenderer(tm);

		final TerrainCanvas tc = new TerrainCanvas();
		// The mover gets the same view object as tvs, so mouse drags and the text fields change
		// one shared view.
		TerrainMover tmov = new TerrainMover(tr.view, tm);
		tc.addMouseMotionListener(tmov);
		tc.addMouseListener(tmov);
		tc.setFrameSkippingAllowed(false);

		tvs = tr.view;
		// Sized for seven rows of label/field pairs, but only four pairs are added.
		Panel p = new Panel(new GridLayout(7, 2));
		tfEye2Plane = new TextField("" + tvs.eyeToPlane);
		tfEye2Plane.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
					  try {
					  // This runs when Enter is pressed. Text such as "abc" makes Double.valueOf
					  // throw, so the setter is skipped.
					  double d = Double.valueOf(tfEye2Plane.getText()).doubleValue();
					  tvs.setEyeToPlane(d);
				  } catch (NumberFormatException nfe) {
					  // ignore. Reset back to what it is.
					  tfEye2Plane.setText("" + tvs.eyeToPlane);
				  }
			  }});
		tfPlane2Zero = new TextField("" + tvs.planeToZero);
		tfPlane2Zero.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  try {
					  double d = Double.valueOf(tfPlane2Zero.getText()).doubleValue();
					  tvs.setPlaneToZero(d);
				  } catch (NumberFormatException nfe) {
					  // ignore. Reset back to what it is.
					  tfPlane2Zero.setText("" + tvs.planeToZero);
				  }
			  }});
		tfSquareX = new TextField("" + tvs.squareWidth);
		tfSquareX.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  try {
					  double d = Double.valueOf(tfSquareX.getText()).doubleValue();
					  tvs.setSquareWidth(d);
				  } catch (NumberFormatException nfe) {
					  // ignore. Reset back to what it is.
					  tfSquareX.setText("" + tvs.squareWidth);
				  }
			  }});
		tfSquareY = new TextField("" + tvs.squareHeight);
		tfSquareY.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  try {
					  double d = Double.valueOf(tfSquareY.getText()).doubleValue();
					  tvs.setSquareHeight(d);
				  } catch (NumberFormatException nfe) {
					  // ignore. Reset back to what it is.
					  tfSquareY.setText("" + tvs.squareHeight);
				  }
			  }});

		p.add(new Label("Eye to Draw plane:"));
		p.add(tfEye2Plane);
		p.add(new Label("Draw plane to Zero Altitude:"));
		p.add(tfPlane2Zero);
		p.add(new Label("Square Width:"));
		p.add(tfSquareX);
		p.add(new Label("Square Height:"));
		p.add(tfSquareY);

		add("Center", tc);
		add("South", p);

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		});

		// finally start the rendering
		tc.start();
	}

	void update()
	{
		// Each unit ticks first, and then its z is overwritten with the map height at its
		// truncated position. For example, x 12.7 and y 3.2 read heightMap[12][3].
		for (Unit u : tm.units) {
			u.updateTimeTick();
			// snap to the terrain height
			u.pos.z = tm.heightMap[(int)u.pos.x][(int)u.pos.y];
		}
		for (LightSource ls : tm.lightSources) {
			ls.updateTimeTick();
		}
	}
}
