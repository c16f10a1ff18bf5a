/*
 * Holds a path of positions, and setPath allocates per-axis delta arrays one slot longer than it.
 */
package net.sf.oblatec.game.v1.physics;

public class MotionPath {
	private Position[] path;
	private double[] pathDX;
	private double[] pathDY;
	private double[] pathDZ;

	
	public void setPath(Position[] p) {
		path = p;
		int len = p.length;
		pathDX = new double[len+1];
		pathDY = new double[len+1];
		pathDZ = new double[len+1];
		for (int i = 0; i < len; i++) {
		}
	}
	
}
