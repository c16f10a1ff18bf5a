package net.sf.oblatec.game.animation.v1.renderer;

/**
 * An interface for implementing size properties on rendering objects.
 * This is to avoid duplications. 
 */
public interface SettableSize {
    
    /**
     * The setters may throw IllegalStateException when a wrapper's delegate has no size.
     */
    public void setWidth(int width);
    
    public int getWidth();
    
    public void setHeight(int height);
    
    public int getHeight();
}
