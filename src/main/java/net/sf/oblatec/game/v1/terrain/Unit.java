package net.sf.oblatec.game.v1.terrain;

import java.awt.Graphics2D;

import net.sf.oblatec.game.v1.physics.Motion;
import net.sf.oblatec.game.v1.physics.Position;
import net.sf.oblatec.game.v1.physics.TimeUpdate;

public class Unit implements TimeUpdate
{
	UnitClass baseClass;
	public Position pos;
	public Motion motion;
	
	/**
	 * This is the x-coordinate that the <code>Unit</code> should be rendered
	 * onto the screen.
	 * @see #transY
	 */
	public int transX;
	public int transY;
	
	byte animFrame = 0;
	
	
	public void updateTimeTick()
	{
		// baseClass must be set before the first tick arrives.
		baseClass.updateUnit(this);
	}
	
	
	public void render(Graphics2D g)
	{
		// animFrame must stay a valid index into baseClass.img, or drawing throws.
		g.drawImage(baseClass.img[animFrame], transX, transY, null);
	}
}
