/*
 * Turns mouse drags into view and light changes. A press records the start point, and each drag
 * step acts on the movement since the previous event, then moves that point up. Release ends the
 * drag. With button 1, Alt changes eyeToPlane and otherwise pans the view. With button 2 the first
 * light source moves.
 */
package net.sf.oblatec.game.v1.terrain;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class TerrainMover
	implements MouseListener, MouseMotionListener
{

	private final TerrainMap tm;
	private final TerrainViewSpace tvs;
	
	private Point prevPoint = null;
	
	public TerrainMover(TerrainViewSpace tvs, TerrainMap tm) {
		this.tvs = tvs;
		this.tm = tm;
	}


	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
	}

	@Override
	public void mousePressed(MouseEvent event) {
		System.out.println("mouse pressed");
		this.prevPoint = event.getPoint();
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		this.prevPoint = null;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
	}

	@Override
	public void mouseDragged(MouseEvent event) {
		mouseMoved(event);
	}

	@Override
	public void mouseMoved(MouseEvent event) {
		// Moves with no button pressed find prevPoint null and do nothing.
		if (this.prevPoint != null) {
			System.out.println("Got drag " + event);
			int deltaX = event.getX() - this.prevPoint.x;
			int deltaY = event.getY() - this.prevPoint.y;
			System.out.println("(" + event.getModifiers() + ") delta = (" +
					deltaX + ", " + deltaY + ")");
			
			if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
				System.out.println("button 1");
				if (event.isAltDown()) {
					// The zoom step is a fifth of the vertical drag, so 10 pixels down adds 2, and
					// the result is never allowed below 1.
					double d = tvs.eyeToPlane + (deltaY / 5.0);
					if (d < 1) {
						d = 1;
					}
					tvs.setEyeToPlane(d);
					
				} else {
					tvs.moveBy(deltaX, deltaY);
					
				}
			}

			
			if ((event.getModifiers() & MouseEvent.BUTTON2_MASK) != 0) {
				System.out.println("button 2");
				if (event.isAltDown()) {
					tm.lightSources[0].moveBy(0, 0, deltaY);	
				} else {
					// The axes swap here: a vertical drag moves the light in x and a horizontal
					// drag moves it in y.
					tm.lightSources[0].moveBy(deltaY, deltaX, 0);
				}
			}
			
			
			// the next drag event moves on from here
			this.prevPoint = event.getPoint();
			// TODO: accelerate?
		}
	}

}
