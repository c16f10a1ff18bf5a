/*
 * Lets an object accept or refuse a move to a given x, y, z point.
 */
package net.sf.oblatec.game.v1.physics;

public interface MoveVeto {

	public boolean allowMoveTo(double x, double y, double z);
	
}
