package net.sf.oblatec.game.animation.v1.impl;

import java.util.TimerTask;

import net.sf.oblatec.game.animation.v1.World;
import net.sf.oblatec.game.triplebuffer.v2.JTripleBuffer;

/**
 * A Timer Task that ticks the World and then signals the JTripleBuffer
 * to render.
 */
public class TickRenderTimer extends TimerTask {
	
	private final World world;
	private final JTripleBuffer buffer;
	
	public TickRenderTimer(World world, JTripleBuffer buffer) {
		this.world = world;
		this.buffer = buffer;
	}
	
	/**
	 * Performs a tick() upon the internal world, and then signals the
	 * JTripleBuffer attached to this TickRenderTimer to render.
	 */
	@Override
	public void run() {
		// Ticking before fireRender means each render request follows an updated state. Runs on
		// the Timer's single thread, one call at a time.
		world.tick();
		buffer.fireRender();
	}
	
}
