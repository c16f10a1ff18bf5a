package net.sf.oblatec.game.input.v1;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.Cleanup;
import net.sf.oblatec.game.animation.v1.impl.WorldRenderer;
import net.sf.oblatec.game.world.v1.WEventTrigger;
import net.sf.oblatec.game.world.v1.World;

/**
 * Maps the mouse events of a component to the actor under the pointer (the 
 * topmost one).  The event handed on is a copy with its point in world 
 * coordinates.  As the pointer moves onto and off an actor, 
 * <code>MOUSE_ENTERED</code> and <code>MOUSE_EXITED</code> events are made 
 * for it; the component's own enter and exit events are not handed on.
 * <p />
 * For an animation world, the registered {@link MouseAction}s are queued 
 * onto the world's tick thread through the {@link WorldInput}.  For a 
 * world.v1 {@link World}, each event becomes a world event of category 
 * {@link MouseEvent} (the class name), named after its id (such as 
 * <code>MOUSE_CLICKED</code>), fired on the actor under the pointer (it 
 * reaches that actor's listeners registered for the category and name), 
 * or on no actor when none is there.
 */
public class MouseMapper implements Cleanup {
	
	/** the animation world's renderer, or <code>null</code>. */
	private final WorldRenderer renderer;
	
	/** the world.v1 world's renderer, or <code>null</code>. */
	private final net.sf.oblatec.game.world.v1.WorldRenderer wRenderer;
	
	/** where the animation actions are queued. */
	private WorldInput input;
	
	/** fires the world.v1 events. */
	private WEventTrigger<MouseEvent> trigger;
	
	/** the registered animation listeners. */
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();
	
	/** the actor the pointer is over (animation or world.v1). */
	private Object over;
	
	
	/**
	 * Create a mouse mapper for an animation world; it drops the listeners 
	 * of actors removed from that world.
	 * @param r the renderer of the world
	 */
	public MouseMapper (WorldRenderer r) {
		renderer = r;
		wRenderer = null;
		// Through this registration, cleanup(Actor) drops the listeners of actors removed from the
		// world.
		r.getWorld().addGlobalCleanupListener(this);
	}
	
	
	/**
	 * Create a mouse mapper for a world.v1 world.  Set the world with 
	 * {@link #setWorld(World)}.
	 * @param r the renderer of the world
	 */
	public MouseMapper (net.sf.oblatec.game.world.v1.WorldRenderer r) {
		renderer = null;
		wRenderer = r;
	}
	
	
	/**
	 * Set the world.v1 world that receives the mouse events.
	 * @param w the world
	 */
	public void setWorld (World w) {
		// A later call replaces the trigger, so events then go only to the newest world.
		trigger = w.getEventQueue().registerTrigger(null, MouseEvent.class);
	}
	
	
	/**
	 * Set the world input that the actions are queued with.
	 * @param wi the world input
	 */
	public void setWorldInput (WorldInput wi) {
		input = wi;
	}
	
	
	/**
	 * Listen to the component's mouse events.
	 * @param c the component showing the world
	 */
	public void registerWithComponent (Component c) {
		MouseAdapter h = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) { handle(e); }
			public void mousePressed(MouseEvent e) { handle(e); }
			public void mouseReleased(MouseEvent e) { handle(e); }
			public void mouseEntered(MouseEvent e) { handle(e); }
			public void mouseExited(MouseEvent e) { handle(e); }
			public void mouseMoved(MouseEvent e) { handle(e); }
			public void mouseDragged(MouseEvent e) { handle(e); }
		};
		c.addMouseListener(h);
		// One adapter serves both kinds, so motion events pass through the same enter/exit
		// tracking.
		c.addMouseMotionListener(h);
	}
	
	
	/**
	 * Perform the action when a mouse button is pressed on the actor.
	 */
	public void addMouseButtonListener (Actor a, MouseAction act) {
		listeners.add(new Listener(MouseEvent.MOUSE_PRESSED, a, act));
	}
	
	
	/**
	 * Perform the action when the actor is clicked.
	 */
	public void addMouseClickListener (Actor a, MouseAction act) {
		listeners.add(new Listener(MouseEvent.MOUSE_CLICKED, a, act));
	}
	
	
	/**
	 * Drop all click listeners of the actor.
	 */
	public void removeMouseClickListener (Actor a) {
		// Removing inside the loop is allowed: the copy-on-write list is iterated as a snapshot.
		for (Listener l : listeners) {
			if (l.id == MouseEvent.MOUSE_CLICKED && l.actor == a)
				listeners.remove(l);
		}
	}
	
	
	/**
	 * Perform the action when the pointer moves onto the actor 
	 * (<code>MOUSE_ENTERED</code>) and off it (<code>MOUSE_EXITED</code>).
	 */
	public void addMouseEnterExitListener (Actor a, MouseAction act) {
		// Stored only under MOUSE_ENTERED; fire maps MOUSE_EXITED to this id, so the same action
		// gets both.
		listeners.add(new Listener(MouseEvent.MOUSE_ENTERED, a, act));
	}
	
	
	/**
	 * Drop an enter/exit listener of the actor.
	 */
	public void removeMouseEnterExitListener (Actor a, MouseAction act) {
		for (Listener l : listeners) {
			// Matches the action too, so other enter/exit actions of the same actor stay.
			if (l.id == MouseEvent.MOUSE_ENTERED && l.actor == a && l.action == act)
				listeners.remove(l);
		}
	}
	
	
	/**
	 * Perform the action on the actor whenever the mouse moves (or drags), 
	 * wherever the pointer is.
	 */
	public void addGlobalMouseMovedListener (Actor a, MouseAction act) {
		// Matched whatever actor is under the pointer; the action is queued for this listener's
		// actor.
		listeners.add(new Listener(MouseEvent.MOUSE_MOVED, a, act));
	}
	
	
	/**
	 * Drop all listeners of the actor.
	 */
	public void cleanup (Actor a) {
		for (Listener l : listeners) {
			if (l.actor == a)
				listeners.remove(l);
		}
	}
	
	
	private void handle (MouseEvent e) {
		Point p;
		Object actor;
		if (renderer != null) {
			// The world point is used both for hit-testing and as the point of every copied event.
			p = renderer.translateToWorld(e.getPoint());
			actor = renderer.getActorAtPoint(p);
		} else {
			Point2D wp = wRenderer.translateToWorld(e.getPoint());
			actor = wRenderer.getActorAtPoint(wp);
			// The world.v1 point is a Point2D; setLocation rounds it to whole coordinates for the
			// event copy.
			p = new Point();
			p.setLocation(wp);
		}
		// Leaving the component counts as being over no actor, so the last actor gets an exit.
		if (e.getID() == MouseEvent.MOUSE_EXITED)
			actor = null;
		// Compared by identity; the exit goes out before the enter, so the old actor is left
		// first.
		if (actor != over) {
			if (over != null)
				fire(over, copy(e, MouseEvent.MOUSE_EXITED, p));
			if (actor != null)
				fire(actor, copy(e, MouseEvent.MOUSE_ENTERED, p));
			over = actor;
		}
		// The component's own enter and exit events were used for the tracking above and are not
		// handed on.
		if (e.getID() != MouseEvent.MOUSE_ENTERED && e.getID() != MouseEvent.MOUSE_EXITED)
			fire(actor, copy(e, e.getID(), p));
	}
	
	
	private void fire (Object actor, final MouseEvent e) {
		// world.v1 mode sends one world event per call, with a null actor when the pointer is over
		// none, and drops it until setWorld.
		if (renderer == null) {
			if (trigger != null)
				trigger.trigger((net.sf.oblatec.game.world.v1.Actor) actor, KeyMapper.eventName(e), e);
			return;
		}
		int id = e.getID();
		if (id == MouseEvent.MOUSE_EXITED)
			id = MouseEvent.MOUSE_ENTERED;
		else if (id == MouseEvent.MOUSE_DRAGGED)
			id = MouseEvent.MOUSE_MOVED;
		// Matches are queued, not run, so actions run on the tick thread; in animation mode the
		// world input must be set before events arrive.
		for (final Listener l : listeners) {
			// Moved listeners match for any actor; all others only when their actor is the one the
			// event is for.
			if (l.id == id && (l.actor == actor || id == MouseEvent.MOUSE_MOVED)) {
				input.queueAction(l.actor, new Action() {
					public boolean perform (Actor a) {
						l.action.perform(a, e);
						return false;
					}
				});
			}
		}
	}
	
	
	private static MouseEvent copy (MouseEvent e, int id, Point p) {
		// The copy keeps time, modifiers, click count and button, but carries the world point and
		// the given id.
		return new MouseEvent(e.getComponent(), id, e.getWhen(), e.getModifiersEx(), 
				p.x, p.y, e.getClickCount(), e.isPopupTrigger(), e.getButton());
	}
	
	
	/** a registered listener: the event id it answers, its actor and action. */
	private static class Listener {
		final int id;
		final Actor actor;
		final MouseAction action;
		
		Listener (int id, Actor actor, MouseAction action) {
			this.id = id;
			this.actor = actor;
			this.action = action;
		}
	}
}
