/*
 * Wires a DefaultWorld to a triple-buffered component: the world renderer sits behind a swappable
 * delegate that the buffer draws through, and mouse and key mappers built for that renderer are
 * bound to the world and registered on the buffer. Subclasses supply the actors through setupWorld
 * and may override the factory methods, which are called from the constructor. startWorld starts
 * the buffer and a daemon timer that ticks the world and triggers a render each period, and
 * stopWorld stops both. On a setup error the timer is cancelled and an error renderer takes the
 * delegate's place.
 */
package net.sf.oblatec.game.world.v1.impl;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.VolatileImage;
import java.util.Timer;

import net.sf.oblatec.game.input.v1.KeyMapper;
import net.sf.oblatec.game.input.v1.MouseMapper;
import net.sf.oblatec.game.triplebuffer.v3.JTripleBuffer;
import net.sf.oblatec.game.triplebuffer.v3.Renderer;
import net.sf.oblatec.game.world.v1.OnErrorAction;
import net.sf.oblatec.game.world.v1.World;
import net.sf.oblatec.game.world.v1.WorldRenderer;

/**
 * sets up the framework for a game.
 */
public abstract class
    GameConfig
{
    private final JTripleBuffer buffer;
    private final WorldRenderer renderer;
    private final DefaultWorld world = new DefaultWorld();
    private final DelegateRenderer delegateRenderer;
    private Timer       timer;

    
    public
    GameConfig()
    {
        // These factory methods run inside this constructor, before any subclass field
        // initializers, so overrides cannot rely on subclass fields.
        this.renderer = createWorldRenderer( this.world );
       
        this.delegateRenderer = new DelegateRenderer( this.renderer );
        this.buffer = new JTripleBuffer( this.delegateRenderer );

        this.buffer.setFrameSkippingAllowed( false );
        this.buffer.setEventPausing( true );
        this.buffer.setFocusCycleRoot( true );
        this.buffer.setFocusTraversalKeysEnabled( false );
        
        /*
         * game management tools
         */
        MouseMapper mm = createMouseMapper( this.renderer );
        mm.setWorld( this.world );
        mm.registerWithComponent( this.buffer );
        KeyMapper km = createKeyMapper( this.renderer );
        km.setWorld( this.world );
        km.registerWithComponent( this.buffer );
    }


    protected WorldRenderer
    createWorldRenderer( World w )
    {
        return new DefaultWorldRenderer( w );
    }

    /**
     * @return the MouseMapper for the given renderer.
     */
    protected MouseMapper
    createMouseMapper( WorldRenderer wr )
    {
        MouseMapper ret = new MouseMapper( wr );
        return ret;
    }


    /**
     * @return the KeyMapper to register with the buffer.
     */
    protected KeyMapper
    createKeyMapper( WorldRenderer wr )
    {
        return new KeyMapper();
    }


    public JTripleBuffer
    getBuffer()
    {
        return this.buffer;
    }
    
    public World
    getWorld()
    {
        return this.world;
    }


    /**
     * Create the actors of this world.
     */
    public abstract void
    setupWorld();


    /**
     * sets the error action and starts the world running.
     *
     * @post if the buffer is not running, buffer.start() is called.
     */
    public void
    startWorld(
        long framesPerSecond
        )
    {
        // The error action is set before the argument check, so it is replaced even when the call
        // then throws.
        this.world.setOnErrorAction( createOnErrorAction() );
        if ( framesPerSecond < 1 || framesPerSecond > 1000 )
            throw new IllegalArgumentException( "bad framesPerSecond: " + framesPerSecond );
        // A second call while the buffer runs only replaces the error action, and no second timer
        // is created.
        if ( this.buffer.isAlive() == false )
        {
            // The daemon flag keeps this timer thread from holding the JVM open.
            this.timer = new Timer( "Frames Timer", true );
            this.buffer.start();
            // First tick after one second, then every 1000 / framesPerSecond ms by integer
            // division; e.g. 60 gives 16 ms, about 62 ticks a second.
            this.timer.schedule(
                    new TickRenderTimer(
                        this.world,
                        this.buffer
                        ),
                        1000,
                        1000 / framesPerSecond
                    );
        }
    }


    public void
    stopWorld()
    {
        if ( this.buffer.isAlive() )
        {
            this.buffer.stop();
            // A cancelled Timer cannot be reused, which is why startWorld creates a fresh one each
            // time.
            if ( this.timer != null )
                this.timer.cancel();
        }
    }


    /**
     * called when an error occurred during setup.
     *
     * @param error cause
     */
    public void
    onWorldSetupError( Throwable error )
    {
        /*
         * stop ticking the world
         */
        if ( this.timer != null )
        {
            this.timer.cancel();
            this.timer = null;
        }
    
        /*
         * switch places with an error renderer.
         */
        ErrorRenderer errorRenderer = createErrorRenderer();
        // The error is set before the swap, so the first render through the delegate already has
        // it.
        errorRenderer.setError( error );
        this.delegateRenderer.setRenderer( errorRenderer );
        /*
         * make sure we're running
         */
        if ( !this.buffer.isAlive() )
            this.buffer.start();

        /*
         * force a single render
         */
        this.buffer.fireRender();
    }
    
    
    protected OnErrorAction
    createOnErrorAction()
    {
        // Each call builds a new error renderer through the factory method.
        return new DefaultOnErrorAction( createErrorRenderer() );
    }
    

    protected ErrorRenderer
    createErrorRenderer()
    {
        return new DefaultErrorRenderer();
    }


    protected static class
    DelegateRenderer
    implements Renderer
    {
        private Renderer renderer;
        /**
         * Last size passed on, or null before the first one; it is replayed to a renderer swapped
         * in later so that renderer starts with the current window size.
         */
        private Dimension size;

        protected
        DelegateRenderer( Renderer renderer )
        {
            this.renderer = renderer;
        }


        public void setRenderer( Renderer r )
        {
            this.renderer = r;
            if ( this.size != null )
                r.windowChangedSize( this.size );
        }
        
        public Rectangle render( VolatileImage img, Graphics2D g ) {
            return this.renderer.render( img, g );
        }

        public void windowChangedSize( Dimension newSize )
        {
            // The current renderer is told first, then the size is recorded for later swaps.
            this.renderer.windowChangedSize( newSize );
            this.size = newSize;
        }
    }
}
