/*
 * Puts the actor built by TestObjRotateState into the world, shows the world's buffer component in
 * a frame, then starts the world with 30.
 */
package net.sf.oblatec.games.mg.v3.gui;

import javax.swing.JFrame;

import net.sf.oblatec.game.world.v1.ActorRenderer;
import net.sf.oblatec.game.world.v1.impl.GameConfig;

/**
 * Starts {@link TestObjRotateState} on the world engine.
 */
public class TestObjRotateMain
	extends GameConfig
{
	public void setupWorld()
	{
		getWorld().addActor(new TestObjRotateState().createState(getWorld(), new GameData()));
	}
	
	public static void main(String[] args)
	{
		TestObjRotateMain game = new TestObjRotateMain();
		game.setupWorld();
		JFrame frame = new JFrame("TestObjRotateState");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// This must come before pack(), which sizes the frame from its content's preferred size.
		game.getBuffer().setPreferredSize(ActorRenderer.SCREEN_SIZE.getSize());
		frame.getContentPane().add(game.getBuffer());
		frame.pack();
		frame.setVisible(true);
		game.startWorld(30);
	}
}
