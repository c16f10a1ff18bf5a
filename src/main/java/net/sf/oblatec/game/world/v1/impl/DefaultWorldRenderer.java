/*
 * Draws a world's visible actors in ascending z-order onto a Graphics2D and maps points between
 * window and logical screen coordinates. windowChangedSize builds a transform that scales the
 * logical screen size uniformly to fit the window and centres it, and keeps its inverse for
 * translateToWorld. Until the first size change no transform is set, so drawing uses the graphics'
 * own transform and points pass through unchanged. Hit testing reuses the same sort and clip as
 * rendering but walks the result from the top down.
 */
package net.sf.oblatec.game.world.v1.impl;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.VolatileImage;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import net.sf.oblatec.game.world.v1.Actor;
import net.sf.oblatec.game.world.v1.ActorRenderer;
import net.sf.oblatec.game.world.v1.World;
import net.sf.oblatec.game.world.v1.WorldRenderer;

public class
    DefaultWorldRenderer
    implements WorldRenderer
{
    /**
     * Holds no state, so one instance is shared by all renderers.
     */
    private static final ActorZOrderComparator  ZORDER_ACTOR_COMPARATOR =
        new ActorZOrderComparator();

    private final World                         world;
    
    /**
     * drawn using this guy.
     */
    private AffineTransform     world2screen = null;
    /**
     * Inverse of world2screen, rebuilt together with it by windowChangedSize.
     */
    private AffineTransform     screen2world = null;


    public
    DefaultWorldRenderer(
        World world
        )
    {
        this.world = world;
    }


    @Override
    protected void
    finalize()
        throws Throwable
    {
        super.finalize();
    }


    public World
    getWorld()
    {
        return this.world;
    }


    @Override
    public Rectangle
    render(
        VolatileImage img,
        Graphics2D g
        )
    {
        try
        {
            // Works on a sorted copy of the actors, taken once per frame.
            Collection<Actor> actors =
                sortAndClipActors( this.world.getActors() );
            if ( this.world2screen != null )
            {
                g.setTransform( this.world2screen );
                // The clip is given in logical units because the transform is already set; it
                // trims one unit from each edge of the logical screen.
                g.setClip(
                    ActorRenderer.SCREEN_SIZE.x + 1, ActorRenderer.SCREEN_SIZE.y + 1,
                    ActorRenderer.SCREEN_SIZE.width - 2, ActorRenderer.SCREEN_SIZE.height - 2 );
            }
            for ( Actor a : actors )
            {
                // Lower z-orders are drawn first, so higher ones paint over them.
                a.render( g );
            }
        }
        catch ( VirtualMachineError e )
        {
            throw e;
        }
        catch ( ThreadDeath t )
        {
            throw t;
        }
        catch ( Throwable t )
        {
            this.world.errorFound( t );
        }
        // Returns null on every path.
        return null;
    }


    public Point2D
    translateToWorld(
        Point screen
        )
    {
        Point2D ret;
        if ( this.screen2world != null )
        {
            // Slots 0 and 1 hold the input point and slots 2 and 3 receive the transformed result.
            double[] src = new double[]{screen.getX(), screen.getY(), 0 , 0};
            this.screen2world.transform( src, 0, src, 2, 1 );
            ret = new Point2D.Double( src[2], src[3] );
        }
        else
            ret = new Point( screen );
        return ret;
    }
    
    
    protected Collection<Actor>
    sortAndClipActors( Collection<Actor> actors )
    {
        // An actor is left out if the comparator returns 0 against one already added, which
        // happens for the same actor or for equal z-order and equal hash code.
        SortedSet<Actor> ret = new TreeSet<Actor>( ZORDER_ACTOR_COMPARATOR );
        for ( Actor a : actors )
        {
            if ( a.isVisible( ActorRenderer.SCREEN_SIZE ) )
            {
                ret.add( a );
            }
        }
        return ret;
    }


    public static AffineTransform
    createWorld2Screen(
        Dimension newSize
        )
    {
        // The smaller ratio keeps the whole logical screen visible; e.g. for a logical 800x600 in
        // a 1000x600 window, scale is 1.0, width 800, and the image shifts 100 right and 0 down.
        double scaleX = newSize.getWidth() / ActorRenderer.SCREEN_SIZE.getWidth();
        double scaleY = newSize.getHeight() / ActorRenderer.SCREEN_SIZE.getHeight();
        double scale;
        if ( scaleX < scaleY )
            scale = scaleX;
        else
            scale = scaleY;
        double width = ActorRenderer.SCREEN_SIZE.getWidth() * scale;
        double height = ActorRenderer.SCREEN_SIZE.getHeight() * scale;
        double transposeX = ( newSize.getWidth() - width ) / 2;
        double transposeY = ( newSize.getHeight() - height ) / 2;
        AffineTransform ret = new AffineTransform();
        ret.translate( transposeX, transposeY );
        ret.scale( scale, scale );
        return ret;
    }


    @Override
    public void
    windowChangedSize( Dimension newSize )
    {
        /*
         * map logical screen coordinates to actual (w x h).
         */
        this.world2screen = createWorld2Screen( newSize );
        try
        {
            // A zero-width or zero-height window gives scale 0, which has no inverse; world2screen
            // is then already replaced when the IllegalStateException is thrown.
            this.screen2world = this.world2screen.createInverse();
        }
        catch ( NoninvertibleTransformException e )
        {
            throw new IllegalStateException( e );
        }
    }


    public Actor
    getActorAtPoint(
        Point2D p
        )
    {
        Collection<Actor> actors = sortAndClipActors( this.world.getActors() );
        int count = actors.size();
        Actor[] backwards = new Actor[ count ];
        Iterator<Actor> iter = actors.iterator();
        // Fills the array from the end, so index 0 holds the highest z-order and the first hit is
        // the topmost actor; e.g. z-orders 1, 2, 3 become [3, 2, 1].
        for ( int i = count; --i >= 0; )
        {
            assert iter.hasNext();
            backwards[ i ] = iter.next();
        }
        assert !iter.hasNext();
        
        for ( int i = 0; i < count; ++i )
        {
            if ( backwards[ i ].contains( p ) )
                return backwards[ i ];
        }
        
        // Null when no visible actor contains the point.
        return null;
    }


    static class
    ActorZOrderComparator
    implements Comparator<Actor>
    {
        @Override
        public int
        compare(
            Actor arg0,
            Actor arg1
            )
        {
            // Identical references compare equal; otherwise z-order decides, then hash code.
            if ( arg0 == arg1 )
                return 0;
            /*
             * Actors with lower ZOrders come first.
             */
            if ( arg1.getZOrder() < arg0.getZOrder() )
                return 1;
            if ( arg1.getZOrder() > arg0.getZOrder() )
                return -1;
            return Integer.compare( arg0.hashCode(), arg1.hashCode() );
        }
    }
}
