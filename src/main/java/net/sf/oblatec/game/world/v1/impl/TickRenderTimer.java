/*
 * Timer task that, on each run, advances the world one tick and then asks the buffer to render, so
 * each frame shows the state after that tick.
 */
package net.sf.oblatec.game.world.v1.impl;

import java.util.TimerTask;

import net.sf.oblatec.game.triplebuffer.v3.JTripleBuffer;
import net.sf.oblatec.game.world.v1.World;

public class
    TickRenderTimer
    extends TimerTask
{
    private final World world;
    private final JTripleBuffer buffer;


    public
    TickRenderTimer(
        World world,
        JTripleBuffer buffer
        )
    {
        this.world = world;
        this.buffer = buffer;
    }


    @Override
    public void
    run()
    {
        this.world.tick();
        this.buffer.fireRender();
    }
}
