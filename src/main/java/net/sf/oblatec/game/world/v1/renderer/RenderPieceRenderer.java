package net.sf.oblatec.game.world.v1.renderer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import net.sf.oblatec.game.animation.v1.renderer.PieceRenderer;
import net.sf.oblatec.game.world.v1.Actor;
import net.sf.oblatec.game.world.v1.ActorRenderer;

/**
 * Shows an animation {@link PieceRenderer} as the {@link ActorRenderer} of
 * a world actor, placed at the actor's position.
 */
public class RenderPieceRenderer<R extends PieceRenderer> implements ActorRenderer
{
	private final R renderer;
	
	
	public RenderPieceRenderer(final R renderer) {
		this.renderer = renderer;
	}
	
	
	public boolean containsPoint(final Actor a, final Point2D p) {
		// The bounds are taken at the actor's current position, so hit tests follow the actor as
		// it moves.
		return renderer.getBounds(a.getPosition()).contains(p);
	}
	
	
	public Rectangle getVisibleArea(final Actor a) {
		// getBounds() widens the shape to an integer Rectangle.
		return renderer.getBounds(a.getPosition()).getBounds();
	}
	
	
	public void render(final Actor a, final Graphics2D g) {
		renderer.render(a.getPosition(), g);
	}
}
