package net.sf.oblatec.game.world.v1;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An Actor represents an actual, single object or being that exists within the
 * {@link World}.  Images of an object, such as the current animation frame,
 * are described by the associated {@link ActorRenderer}.
 * 
 * Actor's have:
 *   <ul>
 *     <li>position</li>
 *     <li>zorder</li>
 *     <li>novel values</li>
 *     <li>action queue</li>
 *     <li>renderer</li>
 *     <li>{@link Cleanup} interfaces</li>
 *   </ul>
 * 
 * Actor objects keep all ("novel") values that describe the Actor.  For
 * example, a generic Actor may contain a "health" value.  Additionally, custom
 * Actor subclasses can be used to define properties of it, for later access.
 * 
 * Actor's position (for the time being) are integers.
 * 
 * Actions are added to a queue and the first one is performed each tick
 * until it completes.  An action is essentially anything you wanna do to
 * the actor.  Most things will be movement-related, but changing colors,
 * flags, whatever is also possible.
 * {@link Cleanup}'s can also be defined to be performed when the Actor is
 * removed.
 * 
 * Each Actor can contain an {@link ActorRenderer} that renders it.
 * 
 * Note that an Actor is a part of a single world, and you are only permitted to
 * change the world via the {@link WorldActor}
 */
public class Actor
{
	/**
	 * Allow adding additional attributes to the actor as a map of
	 * key/value pairs, to store arbitrary data. 
	 */
	private Map<String, Object> attributes = null;
	
	/** The position of the Actor.  Uses X and Y coordinates from the
	 * {@link Point} subclass.
	 */
	private Point position = new Point();
	
	/** I can't think of anything *better* than a list for this at the moment. */
	private List<Action> pendingActions = new LinkedList<Action>();
	
	private ActorRenderer renderer;
	
	/**
	 * Stores a list of {@link Cleanup} functions that need to be performed
	 * on removal of this Actor from the World.
	 */
	private List<Cleanup> cleanup;
	
	
	/**
	 * Stores a list of {@link Action}s to be run when this Actor is
	 * added to the world.
	 */
	private List<Action> onSetWorldActions;
	
	/** the world set in */
	private World world;
	
	private int zorder;
	
	private final String name;
	
	
	/**
	 *  Counter used to name Actors created without a name.
	 */
	private static int unnamed_create_count = 0;
	
	
	public Actor() {
		// Unnamed actors are named "<unnamed 0>", "<unnamed 1>" and so on, in creation order.
		this("<unnamed "+unnamed_create_count++ + ">");
	}
	
	
	public Actor(final String name) {
		this.name = name;
	}
	
	
	public String toString() {
		return "Actor "+name;
	}
	
	
	/**
	 * Add the attribute with the Actor itself as its value.
	 * I find this useful because you often don't care about the value, just
	 * the very existence of the mapping.
	 * @param key
	 */
	public void setAttribute(final String key) {
		// The value is this actor, so hasAttribute is the meaningful check.
		setAttribute(key, this);
	}
	
	
	/**
	 * Set an attribute to have the specified value.
	 * @param key
	 * @param value can be <code>null</code>
	 */
	public void setAttribute(final String key, final Object value) {
		// Created lazily. The map is null until the first attribute is set.
		if (attributes == null) {
			attributes = new HashMap<String, Object>();
		}
		attributes.put(key,value);
	}
	
	
	/**
	 * Check if an attribute with a certain name exists for the Actor.
	 * @param key
	 * @return true upon exists, false otherwise
	 */
	public boolean hasAttribute(final String key) {
		if (attributes == null) {
			return false;
		}
		// containsKey counts a key mapped to null as present, while getAttribute returns null for
		// both cases.
		return attributes.containsKey(key);
	}
	
	
	/**
	 * Get the attribute by its name if it exists.
	 * @param key
	 * @return <code>null</code> if it does not exist; otherwise the value
	 * the attribute contains.
	 * @see {@link #removeAttribute(String)}
	 */
	public Object getAttribute(final String key) {
		if (attributes == null) {
			return null;
		}
		return attributes.get(key);
	}
	
	
	/**
	 * Get the attribute by its name if it exists.
	 * @param key
	 * @param type
	 * @return <code>null</code> if it does not exist; otherwise the value
	 * the attribute contains, cast to the given type.
	 * @see {@link #removeAttribute(String)}
	 */
	public <T> T getAttribute(final String key, final Class<T> type) {
		if (attributes == null) {
			return null;
		}
		// Class.cast throws ClassCastException for a value of another type. A null value passes
		// through.
		return type.cast(attributes.get(key));
	}
	
	
	/**
	 * @see {@link #getAttribute(String)}
	 * @param key being the attribute's given name to remove.
	 * This method doesn't remove the Actor.
	 */
	public void removeAttribute(final String key) {
		if (attributes != null) {
			attributes.remove(key);
			if (attributes.isEmpty()) {
				// drop the empty map to save some memory; it is
				// re-created on the next setAttribute().
				attributes = null;
			}
		}
	}
	
	
	public boolean isInWorld() {
		return world != null;
	}
	
	
	void addToWorld(final World w) {
		// The world is set before the actions run, so they see isInWorld as true.
		world = w;
		onSetWorld();
	}
	
	
	/**
	 * Add an Action to the Actor to be executed when it is put into the
	 * {@link World}
	 */
	public void addOnSetWorldAction(final Action a)
	{
		// Null actions are ignored here, unlike in addCleanup.
		if (a != null) {
			if (onSetWorldActions == null) {
				onSetWorldActions = new ArrayList<Action>();
			}
			onSetWorldActions.add(a);
		}
	}
	
	
	/**
	 * Called upon entry into a world.
	 * Fires off on-set-world actions.
	 */
	protected final void onSetWorld()
	{
		if (onSetWorldActions != null) {
			for (final Action action : onSetWorldActions) {
				// Run in the order added. The list is kept, so the actions run again on every
				// later entry into a world.
				action.perform(this);
			}
		}
	}
	
	
	/**
	 * Add a {@link Cleanup} function to call upon this actor's removal
	 * from the World.  This is a very powerful tool in trapping
	 * property changes, etc. in subclasses of Actor.
	 */
	public void addCleanup(final Cleanup c) {
		if (cleanup == null) {
			cleanup = new ArrayList<Cleanup>();
		}
		cleanup.add(c);
	}
	
	
	public List<Cleanup> getCleanup() {
		// Null when no cleanup has been added. Otherwise the live list is returned.
		return cleanup;
	}
	
	
	/**
	 * Get the Actor's physical position within the world.
	 */
	public Point2D getPosition() {
		// Returns the internal Point, so a caller that changes it moves the actor.
		return position;
	}
	
	
	public int getZOrder() {
		return zorder;
	}
	
	
	public void setZOrder(final int zo) {
		this.zorder = zo;
	}
	
	
	/**
	 * Add an action to the Actor's pending-actions list.  Action's are
	 * performed in the order from the queue.
	 */
	public void addAction(final Action a)
	{
		// Locked the same way as tick. perform runs outside the lock, so an action can queue
		// further actions.
		synchronized (pendingActions) {
			pendingActions.add(a);
		}
	}
	
	
	/**
	 * Performs the first pending action, removing it once it completes.
	 */
	void tick()
	{
		// Only the head action runs each tick. A true result keeps it for the next tick.
		Action next = null;
		synchronized (pendingActions) {
			if (!pendingActions.isEmpty()) {
				next = pendingActions.get(0);
			}
		}
		if (next != null) {
			boolean stillActive = next.perform(this);
			if (!stillActive) {
				synchronized (pendingActions) {
					// it is most likely still at the "0" index if it returns
					// false.
					pendingActions.remove(0);
				}
			}
		}
	}
	
	
	public World getWorld() {
		return world;
	}
	
	
	/**
	 * @return <code>true</code> if any portion of the actor intersects the
	 * given screen area.
	 */
	public boolean isVisible(final Rectangle screenSize) {
		boolean ret = false;
		// Read into a local once, so a concurrent setRenderer cannot swap it between the null
		// check and the call.
		final ActorRenderer localRenderer = renderer;
		if (localRenderer != null) {
			ret = localRenderer.getVisibleArea(this).intersects(screenSize);
		}
		return ret;
	}
	
	
	
	/**
	 * @return <code>true</code> if the point is part of what the renderer
	 * draws for this actor.  ex: if a user's cursor has a position directly
	 * over the part of a creature being rendered.
	 */
	public boolean contains(final Point2D p) {
		boolean ret = false;
		final ActorRenderer localRenderer = renderer;
		if (localRenderer != null) {
			ret = localRenderer.containsPoint(this, p);
		}
		return ret;
	}
	
	
	/**
	 * Renders the object, if it has a renderer.
	 */
	public void render(final Graphics2D g) {
		final ActorRenderer localRenderer = renderer;
		if (localRenderer != null) {
			localRenderer.render(this, g);
		}
	}
	
	
	public void setRenderer(final ActorRenderer newRenderer) {
		// An outgoing renderer that implements Cleanup is cleaned up before it is replaced.
		if ((renderer != null) && (renderer instanceof Cleanup)) {
			((Cleanup)renderer).cleanup(this);
		}
		
		this.renderer = newRenderer;
	}
	
	
	public ActorRenderer getRenderer() {
		return renderer;
	}
	
	
	/**
	 * Add the listener to fire upon an event.
	 * The names and categories are arbitrary, although by convention the format
	 * is 
	 * <ul>
	 * <li> category: Java Class.getSimpleName()
	 * <li> event name: UPPER_CASE_NAME
	 * </ul>
	 * @param queue is the queue to register with
	 * @param listener is a pointer to the instance of the listener
	 * @param category is the name of the category, such as a class
	 * @param eventName is the name of the event
	 */
	public void registerListener(final WEventQueue queue, final WListener listener,
	final String category, final String eventName)
	{
		queue.registerListener(this, listener, category, eventName);
	}
	
	
	/**
	 * Add the listener to fire upon an event, using this world's event queue.
	 * @see {@link #registerListener(WEventQueue, WListener, String, String)}
	 */
	public void registerListener(final WListener listener,
	final String category, final String eventName)
	{
		// Needs the actor to be in a world. With world null this throws NullPointerException, as
		// do the other world-based registrations.
		world.getEventQueue().registerListener(this, listener, category, eventName);
	}
	
	
	/**
	 * Add the listener to fire upon events of the category.
	 * @param listener
	 * @param category
	 */
	public void registerListener(final WListener listener,
	final Class<?> category)
	{
		world.getEventQueue().registerListener(this, listener, category);
	}
	
	
	/**
	 * Add the listener to fire upon an event.
	 * @param listener
	 * @param category
	 * @param eventName
	 */
	public void registerListener(final WListener listener,
	final Class<?> category,
	final String eventName)
	{
		world.getEventQueue().registerListener(this, listener, category, eventName);
	}
	
	
	/**
	 * Add an event trigger for the category, used to fire events to the
	 * registered {@link WListener}s.
	 * 
	 * @return a WEventTrigger handy for firing events for the category
	 * registered.
	 * @param category is the category, as a class
	 */
	public <T> WEventTrigger<T> registerTrigger(final Class<?> category) {
		WEventTrigger<T> t = world.getEventQueue().registerTrigger(this, category);
		return t;
	}
	
	
	/**
	 * @see #registerTrigger
	 */
	public <T> WEventTrigger<T> registerTrigger(final String category)
	{
		WEventTrigger<T> t = world.getEventQueue().registerTrigger(this, category);
		return t;
	}
	
	
	/**
	 * Remove the listener.
	 */
	public void removeListener(final WListener listener) {
		world.getEventQueue().removeListener(listener);
	}
	
	
	/**
	 * Remove the trigger.
	 */
	public <T> void removeTrigger(final WEventTrigger<T> trigger) {
		world.getEventQueue().removeTrigger(trigger);
	}
	
	
	void onRemoval() {
		// Cleanups run before world is cleared, so they can still use getWorld. The list is kept.
		if (cleanup != null) {
			for (final Cleanup c : cleanup) {
				c.cleanup(this);
			}
		}
		world = null;
	}
}
