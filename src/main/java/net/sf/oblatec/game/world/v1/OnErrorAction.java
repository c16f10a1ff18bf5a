/*
 * Callback set on a World through setOnErrorAction, given the world and the Throwable.
 */
package net.sf.oblatec.game.world.v1;

public interface OnErrorAction
{
	void perform(World world, Throwable t);
}
