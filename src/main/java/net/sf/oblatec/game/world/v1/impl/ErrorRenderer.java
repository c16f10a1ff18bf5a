/*
 * Combines the actor and buffer renderer contracts and adds a setter for the Throwable it is
 * given.
 */
package net.sf.oblatec.game.world.v1.impl;

import net.sf.oblatec.game.triplebuffer.v3.Renderer;
import net.sf.oblatec.game.world.v1.ActorRenderer;

public interface
    ErrorRenderer
    extends ActorRenderer, Renderer
{
    public void
    setError( Throwable e );
}
