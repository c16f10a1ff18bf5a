package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.ActorRenderer;
import net.sf.oblatec.game.animation.v1.Cleanup;

/**
 * A rendering Adapter for wrapping <code>PieceRenderer</code> objects as
 * <code>ActorRenderer</code> objects.
 * <br /><br />
 * The use of this class is to make a <code>PieceRenderer</code> appear
 * as an ActorRenderer without the need to create a direct subclass.
 * This is especially useful when you want to mix a <code>PieceRenderer</code>
 * class and create a subclass of it but want its rendering capabilities with
 * a different Actor model. Of course, in this case delegation should be used,
 * but some people prefer inheritance over delegation, even if appropriate at
 * times.
 */
public class RenderPieceRenderer<R extends PieceRenderer> implements ActorRenderer, Cleanup {
    
    private R renderer;
    
    /**
     * A no-op constructor. Before this <code>ActorRenderer</code> can be
     * used the rendering delegate must be assigned.
     * 
     * @see #setRenderer(PieceRenderer)
     */
    public RenderPieceRenderer() {
        // do nothing
    }
    
    public RenderPieceRenderer(R renderer) {
        this.renderer = renderer;
    }
    
    /**
     * Set the rendering delegate for this renderer.
     * 
     * @param renderer the new rendering delegate
     */
    public void setRenderer(R renderer) {
        this.renderer = renderer;
    }
    
    /**
     * Retrieves the current rendering delegate.
     * 
     * @return the current rendering delegate
     */
    public R getRenderer() {
        return this.renderer;
    }
    
    /**
     * Hit testing, visible area and drawing all use the same translated point, so an override of
     * translate moves all three together.
     */
    public boolean containsPoint(Actor a, Point2D p) {
        return this.renderer.getBounds(translate(a)).contains(p);
    }
    
    public Rectangle getVisibleArea(Actor a) {
        // Reduced to the enclosing integer rectangle, which may cover slightly more than the shape
        // itself.
        return this.renderer.getBounds(translate(a)).getBounds();
    }
    
    public void render(Actor a, Graphics2D g) {
        this.renderer.render(translate(a), g);
    }
    
    /**
     * Translates the Actor's location.
     * <br /><br />
     * 
     * By default this returns {@code a.getPosition()}.
     * This should be overridden to move the drawable to the
     * correct location based on how it behaves. For example, if
     * the center point of the drawable should lie at a's coordinate,
     * then simply shift the value up <i>x</i> pixels left and <i>y</i>
     * pixels up (on screen coordinates).
     * 
     * @param a the Actor being rendered
     * @return a Point representing where the delegate lies
     *         based on where the Actor is located.
     */
    protected Point2D translate(Actor a) {
        // Called anew on every hit test, area query and render.
        return a.getPosition();
    }
    
    /**
     * Cleanup is passed on only when the delegate supports it; otherwise this does nothing.
     */
    public void cleanup(Actor a) {
        if (this.renderer instanceof Cleanup) {
            ((Cleanup) this.renderer).cleanup(a);
        }
    }
}
