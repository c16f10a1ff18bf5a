package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.ActorRenderer;

/**
 * Forwards all three ActorRenderer calls unchanged. Subclasses override one of them to change a
 * single behaviour, as TouchThroughRenderer does for hit testing.
 */
public class ProxyRenderer implements ActorRenderer {
    
    private final ActorRenderer proxy;
    
    /**
     * This renderer proxies the rendering and location methods of
     * the <code>ActorRenderer</code> provided.
     * 
     * @param proxy the renderer to delegate to
     */
    public ProxyRenderer(ActorRenderer proxy) {
        this.proxy = proxy;
    }
    
    public boolean containsPoint(Actor a, Point2D p) {
        return this.proxy.containsPoint(a, p);
    }
    
    public Rectangle getVisibleArea(Actor a) {
        return this.proxy.getVisibleArea(a);
    }
    
    public void render(Actor a, Graphics2D g) {
        this.proxy.render(a, g);
    }
}
