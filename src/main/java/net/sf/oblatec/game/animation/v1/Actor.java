package net.sf.oblatec.game.animation.v1;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This represents something that can move on the {@link World}s surface, 
 * and can present itself (paint itself) there.  The actual painting code 
 * is delegated to an {@link ActorRenderer}.
 */
public class Actor {

	/** attribute map. */
	private Map<String,Object> attributes = null;
	
	/** this actor's position. */
	private Point position = new Point();
	
	/** actions to be executed in order. */
	private List<Action> pendingActions = new LinkedList<Action>();
	
	/** delegate paint object. */
	private ActorRenderer renderer;
	
	/** cleanup instance. */
	private Cleanup cleanup;
	
	/** the world this {@link Actor} resides in. */
	private World world;
	
	/** the drawing order.  lower values are painted first. */
	private int zorder;
	
	
	
	/**
	 * create a new {@link Actor}.
	 */
	public Actor() {
		// all done!
	}
	
	
	
	/**
	 * set an attribute.
	 * @param key the key to use for this attribute
	 */
	public void setAttribute (String key) {
		// Stores the actor itself as the value, so the key works as a flag: hasAttribute becomes
		// true and getAttribute returns this actor.
		setAttribute(key, this);
	}
	
	
	/**
	 * set an attribute.
	 * @param key the key to use for this attribute
	 * @param o the value to associate that with
	 */
	public void setAttribute (String key, Object o) {
		// The map is created only on the first set, so actors without attributes carry no map.
		if (attributes == null)
			attributes = new HashMap<String,Object>();
		
		attributes.put(key, o);
	}
	
	
	/**
	 * Test if an attribute exists.
	 * @param key the key to test
	 * @return if that key exists
	 */
	public boolean hasAttribute (String key) {
		// A null map means no attribute was ever set, or the last one was removed.
		if (attributes == null)
			return false;
		
		return attributes.containsKey(key);
	}
	
	
	/**
	 * Retrieve an attribute.
	 * @param key the key to use for this attribute
	 * @return an object associated with that key, or <code>null</code> 
	 *   if no such key exists
	 */
	public Object getAttribute (String key) {
		// Returns null both for a missing key and for a key stored with a null value; use
		// hasAttribute to tell them apart.
		if (attributes == null)
			return null;
		
		return attributes.get(key);
	}
	
	
	/**
	 * Remove an attribute.
	 * @param key the key to use for this attribute
	 */
	public void removeAttribute (String key) {
		if (attributes != null) {
			attributes.remove(key);
			// Dropping the emptied map puts the actor back in the no-map state that the getters
			// check for.
			if (attributes.isEmpty())
				attributes = null;
		}
	}
	
	
	
	/**
	 * This is to be used by the {@link WorldActor} class.  You have no 
	 * business here.
	 * @param w the world to add this {@link Actor} to
	 */
	void addToWorld (World w) {
		// Only records the world; the action queue, position and attributes are left as they are.
		world = w;
	}
	
	
	
	/**
	 * set a cleanup instance for this actor, invoked when the actor is 
	 * removed from the {@link World}.  This can be <code>null</code> 
	 * (the default)
	 * @param c the cleanup instance
	 */
	public void setCleanup (Cleanup c) {
		cleanup = c;
	}
	
	
	/**
	 * Get the cleanup instance, or <code>null</code> if no cleanup.
	 * @return the cleanup
	 */
	public Cleanup getCleanup () {
		return cleanup;
	}
	
	
	
	/**
	 * retrieve the position.  The returned instance is **the** instance 
	 * in use by this actor - it is NOT a clone or cloned copy!
	 * @return the position of this actor.  
	 */
	public Point getPosition () {
		// Movement actions move the actor by writing to this Point, so changes here are the
		// actor's real position.
		return position;
	}
	
	
	
	/**
	 * Retrieve the z-ordering  for this object.  See {@link World}.
	 * If two {@link Actor}s with the same z-order are being painted, then 
	 * order between them is undefined.  The default z-orderis <code>0</code>.
	 * @return the <code>int</code>.  lower numbers are painted first/under.
	 */
	public int getZOrder () {
		return zorder;
	}
	
	
	/**
	 * Set the z-ordering  for this object.  See {@link World}.
	 * @param zo the <code>int</code>.  lower numbers are painted first/under.
	 */
	public void setZOrder (int zo) {
		zorder = zo;
	}
	
	
	
	/**
	 * add an {@link Action} to this {@link Actor}'s actions.  You must 
	 * implement {@link Action#perform(Actor)} to do the interesting 
	 * work.
	 * @param a the action to append
	 */
	public void addAction (Action a) {
		// Actions may be added from a thread other than the one calling tick; this lock guards
		// both the append and tick's access to the head.
		synchronized (pendingActions) {
			pendingActions.add(a);
		}
	}
	
	
	
	/**
	 * Tick once to move the Actor.  Invoked by the {@link World}.
	 */
	void tick () {
		Action a = null;
		// The lock is held only to read the head, not during perform, so other threads can add
		// actions while it runs.
		synchronized (pendingActions) {
			if (!pendingActions.isEmpty())
				a = pendingActions.get(0);
		}
		
		if (a != null) {
			// Only the head action runs, once per tick. It stays at the head and is performed
			// again each tick until it returns false; the next action starts on the following
			// tick.
			boolean stillActive = a.perform(this);
			if (!stillActive) {
				synchronized (pendingActions) {
					// addAction only appends, so index 0 is still the action just performed.
					pendingActions.remove(0);
				}
			}
		}
	}
	
	

	
	/**
	 * Retrieve the {@link World} this {@link Actor} is a part of.  This 
	 * can be <code>null</code> if this {@link Actor} is not a part of 
	 * any world.
	 * @return the world this {@link Actor} is in
	 */
	public World getWorld () {
		return world;
	}
	
	
	
	/**
	 * Determine if this {@link Actor} can be seen on the screen.
	 * @param screenSize the current screen size.  (0,0) is the origin.
	 * @return if the {@link Actor} can be seen on the screen
	 */
	public boolean isVisible (Rectangle screenSize) {
		boolean ret = false;
		ActorRenderer ar = renderer;
		if (ar != null)
			ret = renderer.getVisibleArea(this).intersects(screenSize);
		
		return ret;
	}
	
	
	
	/**
	 * Check to see if the particular point is inside the {@link Actor}'s 
	 * visible representation.
	 * @param p the point to check, in world coords.
	 * @return if the Actor 'contains' the point, in world coords.
	 */
	public boolean contains (Point2D p) {
		boolean ret = false;
		ActorRenderer ar = renderer;
		if (ar != null)
			ret = renderer.containsPoint(this, p);
		return ret;
	}
	
	
	
	/**
	 * Render the {@link Actor} on the {@link Graphics2D} surface.  Only 
	 * invoked if the Actor is within the screen.
	 * @param g the graphics instance to paint with
	 */
	public void render (Graphics2D g) {
		// The local copy keeps a concurrent setRenderer(null) between the check and the call from
		// causing a NullPointerException.
		ActorRenderer ar = renderer;
		if (ar != null)
			ar.render(this, g);
	}
	
	
	/**
	 * set the renderer for this {@link Actor}
	 * @param ar the {@link ActorRenderer}.  <code>null</code> means 
	 *   the {@link Actor} will not be painted.
	 */
	public void setRenderer (ActorRenderer ar) {
		
		// clean up the old renderer, since it is no longer used
		if (  (this.renderer != null)  &&  this.renderer instanceof Cleanup)
			((Cleanup)this.renderer).cleanup(this);
		
		// Setting the same renderer again still runs its cleanup first.
		this.renderer = ar;
	}
	
	
	
	/**
	 * Method invoked when the {@link WorldActor} is removed from the 
	 * {@link World}.  If a cleanup was set, it invokes 
	 * {@link Cleanup#cleanup(Actor)}.
	 */
	void onRemoval () {
		// Only the actor's own Cleanup runs here; a renderer that implements Cleanup is cleaned up
		// only by setRenderer.
		if (cleanup != null)
			cleanup.cleanup(this);
	}
}
