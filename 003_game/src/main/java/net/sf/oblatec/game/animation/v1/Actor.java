package net.sf.oblatec.game.animation.v1;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A general <strong>mutable</strong> actor in the game.
 * 
 */
public class Actor
{
	
	private Map<String, Object> attributes = null;
	
	/** The position of the actor in the world
	 */
	private Point position = new Point();
	
	/** The list of pending actions to perform against this actor
	 */
	private List<Action> pendingActions = new LinkedList<Action>();
	
	/** The renderer for this actor, may be null
	 */
	private ActorRenderer renderer;
	
	/** The cleanup for this actor.
	 */
	private Cleanup cleanup;
	
	/** The world *it* resides in.
	 */
	private World world;
	
	/** The z-order to draw the actor at.  Default is zero (0).
	 */
	private int zorder;
	
	
	
	/** Sets an attribute for the Actor with the value being <em>itself</em>.
	 * Attributes are miscellaneous things that may be anything.
	 * @param key the name of the attribute.  Cannot be <code>null</code>.
	 */
	public void setAttribute(String key)
	{
		setAttribute(key, this);
	}
	
	
	/** Sets an attribute for the Actor.  Attributes are miscellaneous things
	 * that may be anything.
	 * @param key the name of the attribute.  Cannot be <code>null</code>.
	 * @param o the value of the attribute or <code>null</code>.
	 */
	public void setAttribute(String key, Object o)
	{
		// lazy creation of the attributes
		if (this.attributes == null)
		{
			this.attributes = new HashMap<String, Object>();
		}
		this.attributes.put(key, o);
	}
	
	
	/**
	 * Returns true if the given attribute is defined.
	 * @param key the name of the attribute.  Cannot be 
	 * <code>null</code>.
	 * @return true if the attribute exists, false 
	 * if not.
	 */
	public boolean hasAttribute(String key)
	{
		if (this.attributes == null)
		{
			return false;
		}
		
		return this.attributes.containsKey(key);
	}
	
	
	/**
	 * Returns the value of the attribute (which might be 
	 * <code>null</code>.
	 * @param key the name of the attribute.  Cannot be 
	 * <code>null</code>.
	 * @return the value of the attribute (which might be 
	 * <code>null</code>.
	 */
	public Object getAttribute(String key)
	{
		if (this.attributes == null)
		{
			return null;
		}
		
		return this.attributes.get(key);
	}
	
	
	/**
	 * Removes a currently defined attribute.
	 * @param key the name of the attribute.  Cannot be 
	 * <code>null</code>.
	 */
	public void removeAttribute(String key)
	{
		if (this.attributes == null)
		{
			return;
		}
		
		this.attributes.remove(key);
		
		if (this.attributes.isEmpty())
		{
			this.attributes = null;
		}
	}
	
	
	/** Sets the world that the Actor resides (and will be rendered in)
	 */
	void addToWorld(World w)
	{
		this.world = w;
	}
	
	
	
	/** Establish the cleanup action when this actor is removed from the world
	 * @param c null for no cleanup, non-null otherwise (override prior ones)
	 */
	public void setCleanup(Cleanup c)
	{
		this.cleanup = c;
	}
	
	
	/** Returns the cleanup action or null if none.
	 */
	public Cleanup getCleanup()
	{
		return this.cleanup;
	}
	
	
	
	/** Returns the current position in the world the actor is at.  Methods may
	 * alter this point directly, but live with the consequences...
	 * @return the Point for the world position.
	 */
	public Point getPosition()
	{
		return this.position;
	}
	
	
	/** Returns the currently z-order of the actor.
	 */
	public int getZOrder()
	{
		return this.zorder;
	}
	
	
	/** Sets the z-order of the actor.
	 */
	public void setZOrder(int zo)
	{
		this.zorder = zo;
	}
	
	
	/** Adds a pending action to perform on the actor.
	 */
	public void addAction(Action a)
	{
		synchronized(this.pendingActions)
		{
			this.pendingActions.add(a);
		}
	}
	
	
	/** Called by the World to tick a step in the animation.
	 */
	void tick()
	{
		Action a = null;
		
		synchronized (this.pendingActions)
		{
			if ( ! this.pendingActions.isEmpty())
			{
				a = this.pendingActions.get(0);
			}
		}
		
		if (a != null)
		{
			// keep active unless the Action returns inactive
			boolean stillActive = a.perform(this);
			
			if (! stillActive)
			{
				synchronized (this.pendingActions)
				{
					this.pendingActions.remove(0);
				}
			}
		}
	}
	
	
	/** Returns the world that the actor resides in.
	 */
	public World getWorld()
	{
		return this.world;
	}
	
	
	/** Returns true if the actor is visible on the screen.  This is commonly an
	 * overly-ambitious calculation as it merely calculates the bounding box
	 * intersection of the rectangle with the known area.  False <strong>is
	 * reliable</strong>, but not true.
	 * @param screenSize should be the size of the "game screen" and only
	 * Actors visible areas that intersect the screen need to be rendered.
	 */
	public boolean isVisible(Rectangle screenSize)
	{
		boolean ret = false;
		
		ActorRenderer ar = this.renderer;
		if (ar != null)
		{
			ret = this.renderer.getVisibleArea(this).intersects(screenSize);
		}
		
		return ret;
	}
	
	
	/** Returns true if the given point is <em>exactly</em> within the actor.
	 */
	public boolean contains(Point p)
	{
		boolean ret = false;
		
		ActorRenderer ar = this.renderer;
		if (ar != null)
		{
			ret = this.renderer.containsPoint(this, p);
		}
		
		return ret;
	}
	
	
	/** Draws the actor with Graphics2D.
	 */
	public void render(Graphics2D g)
	{
		ActorRenderer ar = this.renderer;
		if (ar == null)
		{
			return;
		}
		else
		{
			ar.render(this, g);
		}
	}
	
	
	/** Sets a renderer for this actor.  (May be null, though its useless w/o
	 * one...)
	 */
	public void setRenderer(ActorRenderer ar)
	{
		this.renderer = ar;
	}
	
	
	
	/** Performs the actor's cleanup action, if any, within the caller's
	 * thread.
	 */
	void onRemoval()
	{
		if (this.cleanup != null)
		{
			this.cleanup.cleanup(this);
		}
		
		// else, no cleanup
	}
	
}
