/*
 * Runs the game as an applet by mapping the applet lifecycle onto DontReachZero: init builds the
 * world and adds its buffer, start and stop run and halt the timer and buffer, and destroy stops
 * it and drops the game.
 */
package net.sf.oblatec.game.animation.v1.test;

import java.awt.BorderLayout;

import javax.swing.JApplet;

/**
 * Applet wrapper around the implementation of DontReachZero.
 * 
 * @see DontReachZero
 */
public class DontReachZeroApplet
		extends JApplet
{
	// Fields -------------------------------------------------------
	private DontReachZero drz;




	// Public Methods -----------------------------------------------
	@Override
	public void init()
	{
		drz = new DontReachZero();
		drz.setupWorld();

		setLayout(new BorderLayout());
		add(drz.buffer, BorderLayout.CENTER);
	}




	@Override
	public void start() {
		drz.startWorld();
	}




	@Override
	public void stop() {
		drz.stopWorld();
	}




	@Override
	public void destroy() {
		drz.stopWorld();
		drz = null;
	}




	// JApplet Methods ----------------------------------------------
	public @Override String[][] getParameterInfo()
	{
		// Declares no applet parameters.
		return new String[][] {
		};
	}
}
