/*
 * Joins the triplebuffer Renderer with mapping screen points to world positions and Actors.
 */
package net.sf.oblatec.game.world.v1;

import net.sf.oblatec.game.triplebuffer.v3.Renderer;

public interface WorldRenderer extends Renderer, WorldUserSpaceMapping
{
}
