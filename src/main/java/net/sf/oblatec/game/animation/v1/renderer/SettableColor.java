package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.Color;

/**
 * An interface for implementing color properties on rendering objects.
 * This is to avoid duplications.
 */
public interface SettableColor {
    
    /**
     * The colour is read at render time, so a change shows on the next render.
     */
    public void setColor(Color c);
    
    public Color getColor();
}
