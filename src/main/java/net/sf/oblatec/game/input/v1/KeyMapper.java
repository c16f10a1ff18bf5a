package net.sf.oblatec.game.input.v1;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import net.sf.oblatec.game.world.v1.WEventTrigger;
import net.sf.oblatec.game.world.v1.World;

/**
 * Feeds key events into a (world.v1) {@link World}: each key event becomes 
 * a world event of category {@link KeyEvent} (the class name), named 
 * after the event's id (<code>KEY_PRESSED</code>, <code>KEY_RELEASED</code>, 
 * <code>KEY_TYPED</code>), with the event as data.  Without a world, key 
 * events are ignored.
 */
public class KeyMapper {
	
	/** fires the key events into the world. */
	private WEventTrigger<KeyEvent> trigger;
	
	
	/**
	 * Set the world that receives the key events.
	 * @param w the world
	 */
	public void setWorld (World w) {
		// A later call replaces the trigger, so events then go only to the newest world.
		trigger = w.getEventQueue().registerTrigger(null, KeyEvent.class);
	}
	
	
	/**
	 * Listen to the component's key events.
	 * @param c the component
	 */
	public void registerWithComponent (Component c) {
		c.addKeyListener(new KeyListener() {
			// Typed, pressed and released each become a separate world event.
			public void keyTyped(KeyEvent e) { fire(e); }
			public void keyPressed(KeyEvent e) { fire(e); }
			public void keyReleased(KeyEvent e) { fire(e); }
		});
	}
	
	
	private void fire (KeyEvent e) {
		// Until setWorld has been called, key events are dropped here.
		if (trigger != null)
			trigger.trigger(null, eventName(e), e);
	}
	
	
	/**
	 * The name of an event's id, such as <code>MOUSE_CLICKED</code>: the 
	 * first part of its parameter string.
	 */
	static String eventName (AWTEvent e) {
		// The limit of 2 keeps only the text before the first comma, the id name such as
		// KEY_PRESSED.
		return e.paramString().split(",", 2)[0];
	}
}
