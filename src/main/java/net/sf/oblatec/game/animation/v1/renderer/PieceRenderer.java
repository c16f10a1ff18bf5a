package net.sf.oblatec.game.animation.v1.renderer;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;

/**
 * A Renderer for a set of Actors to render a part of the Actor. That is,
 * the renderer sets the graphics context and renders a Piece of an Actor.
 * <br /><br />
 * A PieceRenderer is useful when an Actor has multiple components. These
 * components may be art, specially drawn text, etc. In short, a PieceRenderer
 * is an <code>ActorRenderer</code> that is relative to another
 * <code>ActorRenderer</code> -- it is used to subdivide rendering an
 * <code>Actor</code> into multiple objects that somehow interact.
 * <br /><br />
 * 
 * This may be used to implement sprite groups, shadow casting, etc.
 * Here are some examples of where this type of structure may be useful:
 * <LI><UL>a sprite with a shadow</UL>
 * <UL>a sprite representing a grouping of soldiers with a hint numeral
 *     on the group representing the number of soldiers, and another
 *     smaller sprite representing a leader in the group</UL>
 * <UL>a label with a border whose colors change based on button modes
 *     in some container</UL></LI>
 */
public interface PieceRenderer {
    
    /**
     * Returns the bounds (in the piece's coordinate space) without
     * any placement. It does not take into account any point's position.
     * <br /><br />
     * Note that if this piece does not implement an
     * <code>ActorRenderer</code>, that the only sensical location for
     * a Piece is {0,0}. The Actor's coordinate will be ignored in such
     * a case.
     * 
     * @return The bounds of this PieceRenderer independent of any location.
     */
    public Shape getRawBounds();
    
    /**
     * Returns the bounds (in the piece's coordinate space, but in
     * relation to the given point) that
     * are relative to the Actor's coordinate.
     * 
     * @param p A point representing the coordinate to place this.
     * @return The bounds of this PieceRenderer if it were to be located
     *         at the specified point.
     */
    public Shape getBounds(Point2D p);
    
    /**
     * Renders a piece of the <code>Actor</code>. A piece does not take
     * into account the Actor's pivot or direction.
     * 
     * @param p A point representing the Actor's coordinate. This is
     *          provided so that pieces that have an <code>ActorRenderer</code>
     *          can easily be placed without needing to modify a point.
     * @param g A graphics object to use for drawing this.
     */
    public void render(Point2D p, Graphics2D g);
}
