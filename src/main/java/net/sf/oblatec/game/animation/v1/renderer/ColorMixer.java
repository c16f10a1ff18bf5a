/*
 * Maps a base color to the color that is actually drawn.
 */
package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.Color;

public interface ColorMixer {
    
    public Color mixColor(Color baseColor);
}
