/*
 * Turns a bordered label into a hover button. register attaches a mouse enter and exit listener
 * for an actor, and that listener flips a highlight flag. Each render first gives the background
 * and label either the highlight or the normal colors, then draws them as a bordered label.
 * register may be called only once per renderer; cleanup removes the listener from the actor's
 * world and then passes cleanup on to the pieces.
 */
package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.World;
import net.sf.oblatec.game.input.v1.MouseAction;

public class ButtonRenderer<BG extends SettableSize & PieceRenderer & SettableColor,
    LBL extends PieceRenderer & SettableColor> extends
    BorderedLabelRenderer<BG, LBL> {
    
    private Color normalBGColor;
    private Color highlightBGColor;
    private Color normalFGColor;
    private Color highlightFGColor;
    
    /**
     * This flag is set only by the handler's enter and exit events and read at each render, so a
     * color change shows on the next render call.
     */
    private boolean isHighlighted;
    
    private boolean registered = false;
    private ButtonHandler handler;
    
    public ButtonRenderer() { }
    
    public ButtonRenderer(BG background, LBL label, int paddingWidth, int paddingHeight,
	    Color normalBGColor, Color highlightBGColor,
	    Color normalFGColor, Color highlightFGColor) {
	super(background, label, paddingWidth, paddingHeight);
	this.normalBGColor = normalBGColor;
	this.highlightBGColor = highlightBGColor;
	this.normalFGColor = normalFGColor;
	this.highlightFGColor = highlightFGColor;
    }
    
    /**
     * A second call throws, so one renderer holds at most one listener. The listener is bound to
     * the actor given here, and cleanup removes it using the actor passed to cleanup.
     */
    public void register(Actor a) {
	if (this.registered) {
	    throw new IllegalStateException("already registered");
	}
	World w = a.getWorld();
	this.handler = new ButtonHandler();
	w.getInputRegistry().getMouseMapper().
	    addMouseEnterExitListener(a, this.handler);
	this.registered = true;
    }
    
    public void setNormalBackgroundColor(Color c) {
	this.normalBGColor = c;
    }
    
    public Color getNormalBackgroundColor() {
	return this.normalBGColor;
    }
    
    public void setNormalLabelColor(Color c) {
	this.normalFGColor = c;
    }
    
    public Color getNormalLabelColor() {
	return this.normalFGColor;
    }
    
    public void setHighlightBackgroundColor(Color c) {
	this.highlightBGColor = c;
    }
    
    public Color getHighlightBackgroundColor() {
	return this.highlightBGColor;
    }
    
    public void setHighlightLabelColor(Color c) {
	this.highlightFGColor = c;
    }
    
    public Color getHighlightLabelColor() {
	return this.highlightFGColor;
    }
    
    protected void setHighlighted(boolean enable) {
	this.isHighlighted = enable;
    }
    
    @Override
    public void render(Point2D p, Graphics2D g) {
	// Colors are set again on every render because the pieces keep whatever color was set last.
	if (this.isHighlighted) {
	    getBackground().setColor(this.highlightBGColor);
	    getLabel().setColor(this.highlightFGColor);
	} else {
	    getBackground().setColor(this.normalBGColor);
	    getLabel().setColor(this.normalFGColor);
	}
	super.render(p, g);
    }
    
    @Override
    public void cleanup(Actor a) {
	if (this.handler != null) {
	    a.getWorld().getInputRegistry().getMouseMapper().
		removeMouseEnterExitListener(a, this.handler);
	}
	super.cleanup(a);
    }
    
    protected class ButtonHandler implements MouseAction {
	
	public void perform(Actor a, MouseEvent event) {
	    // Mouse event ids other than enter and exit leave the highlight unchanged.
	    if (event.getID() == MouseEvent.MOUSE_ENTERED) {
		setHighlighted(true);
	    } else if (event.getID() == MouseEvent.MOUSE_EXITED) {
		setHighlighted(false);
	    }
	}
    }
}
