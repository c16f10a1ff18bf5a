/*
 * Keeps the set of actors in a game world and advances it one step per tick() call. A tick runs
 * the event queue, lets the world actor tick every actor, runs the queue again and then performs
 * the queued actor actions. While a tick runs, addActor and removeActor only record changes in
 * forAddition and forRemoval, which the tick's finally block applies, and getActors and hasActor
 * answer as if those changes were already made. Removing an actor notifies the global cleanup
 * listeners, the event queue among them, and then the world actor.
 */
package net.sf.oblatec.game.world.v1.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.oblatec.game.world.v1.Action;
import net.sf.oblatec.game.world.v1.Actor;
import net.sf.oblatec.game.world.v1.Cleanup;
import net.sf.oblatec.game.world.v1.OnErrorAction;
import net.sf.oblatec.game.world.v1.WEventQueue;
import net.sf.oblatec.game.world.v1.World;
import net.sf.oblatec.game.world.v1.WorldActor;

public class
    DefaultWorld
    implements World
{
    /**
     * Changed only under sync while isTicking is false, or in tick's finally block, so tick can
     * iterate it without holding sync.
     */
    private final Set<Actor>             actors   = new HashSet<Actor>();
    private final WorldActor             wa       = new DefaultWorldActor( this );
    /**
     * Guards actors, the two pending lists and isTicking; pendingEvents is locked on itself
     * instead.
     */
    private final Object                 sync     = new Object();
    /**
     * True from the start of tick() until its finally block; it also turns away a nested or
     * concurrent tick.
     */
    private boolean                      isTicking   = false;
    private final List<Actor>            forRemoval  = new ArrayList<Actor>();
    private final List<Actor>            forAddition = new ArrayList<Actor>();
    /**
     * Drained once per tick after both event queue runs; copied out under its own lock so each
     * perform() runs without holding it.
     */
    private final List<ActorAction>      pendingEvents = new ArrayList<ActorAction>();
    private final List<Cleanup>          globalCleanupListener = new ArrayList<Cleanup>();
    private final DefaultWEventQueue     eventBus = new DefaultWEventQueue();
    private OnErrorAction onErrorAction;

    public
    DefaultWorld()
    {
        // The event queue is registered as a cleanup listener, so it is told about each removed
        // actor like any other listener.
        this.addGlobalCleanupListener( this.eventBus );
    }


    public void
    addActor( Actor a )
    {
        if ( a != null )
        {
            synchronized ( this.sync )
            {
                if ( this.isTicking )
                {
                    /*
                     * while ticking, queue the actor for addition at the
                     * end of the tick and cancel any pending removal of it.
                     */
                    if ( !this.forAddition.contains( a ) &&
                         !this.actors.contains( a )
                       )
                    {
                        this.forAddition.add( a );
                    }
                    this.forRemoval.remove( a );
                }
                else
                    this.actors.add( a );
            }
            // Runs outside the lock and for every non-null actor, including one that is already
            // present.
            this.wa.setWorld( a );
        }
    }


    public Collection< Actor >
    getActors()
    {
        // A copy is returned, so callers may iterate it while actors are added or removed.
        List<Actor> ret = new ArrayList<Actor>();
        synchronized ( this.sync )
        {
            ret.addAll( this.actors );
            if ( this.isTicking )
            {
                /*
                 * if we're ticking, we need to make adjustments for
                 * later addition/removal for the purposes of this tick cycle.
                 */
                ret.addAll( this.forAddition );
                // Example: during a tick with actors {A, B}, A pending removal and C pending
                // addition, the result holds B and C.
                ret.removeAll( this.forRemoval );
            }
        }
        return Collections.unmodifiableCollection( ret );
    }


    public boolean
    hasActor( Actor a )
    {
        if ( a == null )
            return false;
        
        boolean ret = false;
        synchronized ( this.sync )
        {
            ret = this.actors.contains( a );
            if ( this.isTicking )
            {
                /*
                 * see if the map metadata says this actor is in the pipeline,
                 * whether or not it is.
                 */
                if ( !ret && this.forAddition.contains( a ) )
                    ret = true;
                if ( ret && this.forRemoval.contains( a ) )
                    ret = false;
            }
        }
        return ret;
    }


    public boolean
    removeActor( Actor a )
    {
        boolean ret;
        if ( a != null )
        {
            synchronized ( this.sync )
            {
                // While ticking, an actor in the set is marked for removal once, and a repeated
                // call returns false; an actor that was only pending addition is just dropped from
                // that list.
                if ( this.isTicking )
                {
                    if ( this.actors.contains( a ) &&
                         !this.forRemoval.contains( a )
                       )
                    {
                        this.forRemoval.add( a );
                        ret = true;
                    }
                    else if ( this.forAddition.contains( a ) )
                    {
                        this.forAddition.remove( a );
                        ret = true;
                    }
                    else
                        ret = false;
                }
                else
                    ret = this.actors.remove( a );
            }
            
            // Cleanup runs at once and outside the lock, even when the removal itself waits for
            // the end of the tick.
            if ( ret )
                this.cleanup( a );
        }
        else
            ret = false;
        return ret;
    }


    public WEventQueue
    getEventQueue()
    {
        return this.eventBus;
    }


    public void
    tick()
    {
        synchronized ( this.sync )
        {
            // A tick started while another runs returns at once instead of waiting.
            if ( this.isTicking )
                return ;
            this.isTicking = true;
        }
        try
        {
            this.eventBus.runEvents();

            // Iterates without sync; add and remove calls made during the loop go to the pending
            // lists instead of this set.
            for ( Actor a : this.actors )
            {
                /*
                 * let the world actor tick the actor.
                 */
                this.wa.tick( a );
            }

            // Running the queue again lets events queued while the actors ticked be handled within
            // the same tick.
            this.eventBus.runEvents();

            List<ActorAction> pEvents = new ArrayList<ActorAction>();
            synchronized ( this.pendingEvents )
            {
                pEvents.addAll( this.pendingEvents );
                this.pendingEvents.clear();
            }
            for ( ActorAction aa : pEvents )
                aa.perform();
        }
        catch ( VirtualMachineError e )
        {
            // Fatal JVM errors and thread death are rethrown; anything else goes to errorFound,
            // which may itself throw once the finally block has run.
            throw e;
        }
        catch ( ThreadDeath vmdeath )
        {
            throw vmdeath;
        }
        catch ( Throwable t )
        {
            this.errorFound( t );
        }
        finally
        {
            // Runs even when the tick failed, so pending changes are applied and later add and
            // remove calls change the set directly again.
            synchronized ( this.sync )
            {
                this.actors.removeAll( this.forRemoval );
                this.actors.addAll( this.forAddition );
                this.forAddition.clear();
                this.forRemoval.clear();

                this.isTicking = false;
            }
        }
    }


    /**
     * notifies the global cleanup listeners and the world actor
     * that the Actor is gone.
     */
    void
    cleanup( Actor a )
    {
        // Listeners run in registration order, so the event queue goes first unless it was
        // removed.
        for ( Cleanup c : this.globalCleanupListener )
        {
            c.cleanup( a );
        }

        this.wa.onRemoval( a );
    }


    static class
    DefaultWorldActor extends WorldActor
    {
        DefaultWorldActor( World w )
        {
            super( w );
        }
    }


    public void
    addGlobalCleanupListener( Cleanup c )
    {
        if ( c != null )
            this.globalCleanupListener.add( c );
    }


    public void
    removeGlobalCleanupListener( Cleanup c )
    {
        if ( c != null )
            this.globalCleanupListener.remove( c );
    }


    /**
     * Pairs an action with the actor it is applied to, so it can be performed at the end of a
     * tick.
     */
    protected static class
    ActorAction
    {
        final Actor actor;
        final Action action;

        ActorAction( Actor act, Action a )
        {
            this.actor = act;
            this.action = a;
        }
        
        void
        perform()
        {
            this.action.perform( this.actor );
        }
    }

    public void
    setOnErrorAction( OnErrorAction er )
    {
        this.onErrorAction = er;
    }


    public void
    errorFound( Throwable t )
    {
        // Without a handler the error is printed and rethrown unchecked, which ends the tick() or
        // render() call that reported it.
        if ( this.onErrorAction != null )
        {
            this.onErrorAction.perform( this, t );
        }
        else
        {
            t.printStackTrace();
            throw new IllegalStateException( t );
        }
    }
}
