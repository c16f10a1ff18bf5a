package net.sf.oblatec.game.v1.physics;

/** An entity which can be moved. */
public interface Movable {

	/**
	 * Offsets are relative, and an implementation may ignore the move.
	 */
	public void moveBy(double deltaX, double deltaY, double deltaZ);
	
}
