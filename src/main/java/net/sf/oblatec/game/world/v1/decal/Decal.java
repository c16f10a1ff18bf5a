package net.sf.oblatec.game.world.v1.decal;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Quick and dirty classes for various sorts of decals. This class as well
 * as the other decal classes are bulk properties left {@code public} for
 * speed without the need for bazillions of getters/setters. Direct
 * modification is <em>discouraged</em>. Rather, the utility methods should
 * be used to generate different position, size, and decal attributes.
 * 
 * @see ShapeDecal
 * @see DecalRenderUtil
 */
public abstract class Decal {
	
	/**
	 * Position is an offset from the root point passed to render, not an absolute world position.
	 */
	public double x;
	public double y;
	public double width;
	public double height;
	/**
	 * Starts opaque. DecalRenderUtil skips values at or below 0.05 and draws values at or above
	 * 0.95 fully opaque.
	 */
	public float alphaChannel = 1;
	public Color baseColor;
	
	
	/**
	 * Draws this decal relative to the given root position.
	 */
	public abstract void render(double rootX, double rootY,
			Graphics2D graphics);
}
