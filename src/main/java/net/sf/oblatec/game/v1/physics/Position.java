package net.sf.oblatec.game.v1.physics;

/**
 * A point that only moves when its veto allows the new location.
 */
public class Position
	implements Movable
{

	public double x;
	public double y;
	public double z;
	
	public MoveVeto veto;
	
	public void moveBy(double deltaX, double deltaY, double deltaZ) {
		double nx = x+deltaX;
		double ny = y + deltaY;
		double nz = z + deltaZ;
		
		// Without a veto the point never moves, and a refused move changes no axis.
		if ((null != veto) && veto.allowMoveTo(nx, ny, nz)) {
			x = nx;
			y = ny;
			z = nz;
		}
	}
	
}
