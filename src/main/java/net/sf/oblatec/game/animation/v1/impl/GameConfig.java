package net.sf.oblatec.game.animation.v1.impl;

import java.util.Timer;

import net.sf.oblatec.game.animation.v1.World;
import net.sf.oblatec.game.input.v1.KeyMapper;
import net.sf.oblatec.game.input.v1.MouseMapper;
import net.sf.oblatec.game.input.v1.WorldInput;
import net.sf.oblatec.game.triplebuffer.v2.JTripleBuffer;

/**
 * A default configuration for a game. Provides a {@link World}, a renderer
 *   for it, and a timer that ticks and renders it.
 */
public abstract class GameConfig {
	
	/** The JTripleBuffer for rendering. */
	private final JTripleBuffer buffer;
	
	/**
	 * The WorldRenderer that handles rendering the World layer (i.e., the
	 *   top level of Actors, and any transposition (scaling and translation)
	 *   of the World frame of reference).
	 */
	private final WorldRenderer renderer;
	
	/** The World. */
	private final DefaultWorld world;
	
	/** The timer for ticking & rendering. */
	private Timer timer;
	
	public GameConfig() {
		world = new DefaultWorld();
		renderer = new WorldRenderer(world);
		buffer = new JTripleBuffer(renderer);
		buffer.setFrameSkippingAllowed(false);
		buffer.setEventPausing(true);
		WorldInput wi = world.createWorldInput();
		wi.setMouseMapper(new MouseMapper(renderer));
		wi.setKeyMapper(new KeyMapper());
		wi.registerWithComponent(buffer);
	}
	
	public JTripleBuffer getBuffer() { return buffer; }
	
	public World getWorld() { return world; }
	
	public abstract void setupWorld();
	
	public void startWorld(long framesPerSecond) {
		// Capping at 1000 keeps the integer period 1000 / framesPerSecond at least 1 ms, since
		// Timer.schedule rejects a zero period. 60 gives 16 ms, about 62.5 ticks a second.
		if (framesPerSecond < 1 || framesPerSecond > 1000) {
			throw new IllegalArgumentException("bad framesPerSecond: " + framesPerSecond);
		}
		
		// While the buffer is alive, a repeat call does nothing.
		if (!buffer.isAlive()) {
			// A daemon thread, so the timer does not keep the JVM running.
			timer = new Timer("Frames Timer", true);
			buffer.start();
			
			// The first tick comes one second after start.
			timer.schedule(new TickRenderTimer(world, buffer), 1000, 1000 / framesPerSecond);
		}
	}
	
	public void stopWorld() {
		if (buffer.isAlive()) {
			buffer.stop();
			timer.cancel();
		}
	}
}
