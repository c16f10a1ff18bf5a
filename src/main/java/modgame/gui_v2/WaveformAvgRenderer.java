package modgame.gui_v2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;

import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.ActorRenderer;
import net.sf.oblatec.game.animation.v1.Cleanup;
import net.sf.oblatec.game.animation.v1.renderer.PieceRenderer;
import net.sf.oblatec.game.animation.v1.renderer.SettableColor;
import net.sf.oblatec.game.animation.v1.renderer.SettableSize;
import net.sf.oblatec.gibxm.Player;
import net.sf.oblatec.gibxm.event.TickMixedEvent;
import net.sf.oblatec.gibxm.event.TickMixedListener;

/**
 * Waveform renderer. Averages the results together on screen, so it looks
 * backgroundy.
 */
public class WaveformAvgRenderer implements PieceRenderer, SettableSize,
    SettableColor
{
    /** Minimum Amplitude of the sound. */
    private static final int MIN_AMPLITUDE = -32768;

    /** Maximum Amplitude of the sound. */
    private static final int MAX_AMPLITUDE = 32767;

    /** Total amplitude. */
    private static final int TOTAL_AMPLITUDE = MAX_AMPLITUDE - MIN_AMPLITUDE;

    /** Dimension of this renderer. */
    private final Dimension size;

    /** Color of this renderer. */
    private Color color;

    /** Synchronization variable for this waveform. */
    final Object sync;

    /** Buffer of samples. */
    int[] buffer;

    /** Backup buffer. */
    private int[] backup;

    /** Rendering buffer. */
    private double[] prevYbuffer, nextYbuffer;

    /** Polygon points. */
    private int[] xPoints, yPoints;

    /** Number of frames per tick. */
    private double interval = 1;

    /** Current frame count. */
    private int frameCount = 0;

    /** Sample rate of the buffer. */
    int sampleRate;

    /** Has the buffer changed? */
    boolean refreshedBuffer = false;

    /**
     * Creates a new Waveform renderer.
     * 
     * @param size
     *            Size of this renderer
     * @param color
     *            Color of this renderer
     */
    public WaveformAvgRenderer(Dimension size, Color color)
    {
        // The size object is kept, not copied, and setWidth and setHeight change it in place, so
        // the caller's Dimension changes too.
        this.size = size;
        this.sync = new Object();
        this.color = color;
    }

    /**
     * Register this waveform's listener with the player.
     * 
     * @param player
     *            Player
     */
    public void register(Actor actor, Player player)
    {
        // The listener becomes the actor's cleanup, so the player drops it when the actor is
        // cleaned up.
        MySongListener songListener = new MySongListener(player);
        player.getEventListenerRegistry().addTickMixedListener(songListener);
        actor.setCleanup(songListener);
    }

    /**
     * To render this waveform at a specific Location.
     * 
     * @param point
     *            Position of the map cell
     * @param graphics
     *            Graphics2D graphics
     */
    public void render(Point2D point, Graphics2D graphics)
    {
        int[] samples = null;

        // The lock is held only to copy the latest tick's samples into backup, so the mixing
        // thread is not blocked while this frame is drawn.
        synchronized (this.sync)
        {
            if (this.buffer != null)
            {
                int len = this.buffer.length;
                // The backup array is reused from frame to frame and replaced only when the tick
                // length changes.
                if ((this.backup == null) || (this.backup.length != len))
                {
                    this.backup = new int[len];
                }
                System.arraycopy(this.buffer, 0, this.backup, 0, len);
                samples = this.backup;

                // if refreshedBuffer: then it's NEW data, we can shift the
                // samples
                if (this.refreshedBuffer)
                {
                    // Clearing the flag makes the shift below happen once per tick, not once per
                    // frame.
                    this.refreshedBuffer = false;

                    // The curve drawn for the last tick becomes the start of the blend, and
                    // nextYbuffer is rebuilt below from the new samples.
                    this.prevYbuffer = this.nextYbuffer;
                    this.nextYbuffer = null;
                    // The interval becomes the number of frames drawn during the last tick. The
                    // check keeps it from dropping to zero, which would divide by zero in the
                    // blend.
                    if (this.frameCount > 0)
                    {
                        this.interval = this.frameCount;
                        this.frameCount = 0;
                    }
                }
            }
        }
        // This counts the frames since the last tick, this one included, so the first frame after
        // a tick blends with a factor of 1 / interval.
        this.frameCount++;

        if (this.xPoints == null)
        {
            this.xPoints = new int[this.size.width];
        }

        // process the sound data
        if (this.nextYbuffer == null && samples != null)
        {
            this.nextYbuffer = new double[this.size.width];
            final double yShift = this.size.height / 2.0;
            // Full scale takes half the height, centred. Example: at a height of 100, samples from
            // -32768 to 32767 map to about 25 to 75.
            final double yScale = this.size.height / 2.0 / TOTAL_AMPLITUDE;

            // track the two dx/dy samples so we don't have to calculate that
            // every pixel
            double x, dx, prevY, dy, slope;
            {
                final double width = this.size.width;
                final double len = samples.length;
                final double xInc = 1;
                // This is the number of samples per pixel. One sample is taken at each step and
                // the ones between are skipped. Example: 1024 samples across 256 pixels use every
                // 4th sample.
                double sampInc = len / width;
                x = 0;
                dx = xInc;
                double sample = sampInc;
                prevY = samples[(int)x] * yScale + yShift;
                dy = 0;

                // load up the first samples.
                for (; (dx < width) && (sample < len); sample += sampInc)
                {
                    dy = samples[(int)sample] * yScale + yShift;
                    dx += xInc;

                    // render across the line
                    slope = (dy - prevY) / xInc;
                    while ((x < dx) && (x < this.nextYbuffer.length))
                    {
                        this.nextYbuffer[(int)x++] = prevY;
                        prevY += slope;
                    }
                    prevY = dy;
                }
                // refill if needed
                while (x < this.size.width)
                {
                    this.nextYbuffer[(int)x++] = dy;
                }
            }
        }

        // XXX check to make sure the translation is the same for both the
        // scaling and the rendering of the points!!!
        if (this.nextYbuffer != null)
        {
            if (this.xPoints == null)
            {
                this.xPoints = new int[this.size.width];
            }
            if (this.yPoints == null)
            {
                this.yPoints = new int[this.size.width];
            }
            int x = (int)point.getX();
            double yShift = (int)point.getY();

            // draw tickwaves, including smart interpolation
            double maxY = Integer.MIN_VALUE;
            // The curve blends from the previous tick's curve to this one over the expected number
            // of frames. Example: with an interval of 4, frame 2 is halfway. Once the frame count
            // reaches the interval, only the new curve is drawn.
            if ((this.prevYbuffer != null) && (this.frameCount < this.interval))
            {
                double yMult = this.frameCount / this.interval;
                for (int i = 0; i < this.size.width; i++)
                {
                    this.xPoints[i] = x++;
                    double dy = (this.nextYbuffer[i] - this.prevYbuffer[i])
                        * yMult;
                    this.yPoints[i] = (int)(this.prevYbuffer[i] + dy + yShift);
                    if (this.prevYbuffer[i] + dy > maxY)
                    {
                        maxY = this.prevYbuffer[i] + dy;
                        if (maxY > ActorRenderer.SCREEN_SIZE.height)
                        {
                            System.out.println("!!!!");
                        }
                    }
                }
            }
            else
            {
                for (int i = 0; i < this.size.width; i++)
                {
                    this.xPoints[i] = x++;
                    this.yPoints[i] = (int)(this.nextYbuffer[i] + yShift);
                    if (this.nextYbuffer[i] > maxY)
                    {
                        maxY = this.nextYbuffer[i];
                    }
                }
            }
            Color c = getColor();
            // The blue channel follows the largest y relative to the height, before the screen
            // offset. Example: 75 of 100 gives 192. The result is clamped to 0 to 255.
            int blue = (int)(maxY / this.size.height * 0x100);
            if (blue < 0)
            {
                blue = 0;
            }
            else if (blue > 0xff)
            {
                blue = 0xff;
            }
            c = new Color(c.getRed(), c.getGreen(), blue, c.getAlpha());
            graphics.setColor(c);
            graphics.drawPolyline(this.xPoints, this.yPoints, this.size.width);
        }
    }

    /**
     * Get the bounds of this piece.
     */
    public Shape getBounds(Point2D point)
    {
        return new Rectangle((int)point.getX(), (int)point.getY(),
            this.size.width, this.size.height);
    }

    /**
     * Get the raw bounds of this piece.
     */
    public Shape getRawBounds()
    {
        return new Rectangle(this.size);
    }

    /**
     * Gets the current height of a single cell.
     */
    public int getHeight()
    {
        return this.size.height;
    }

    /**
     * Gets the current width of a single cell.
     */
    public int getWidth()
    {
        return this.size.width;
    }

    /**
     * Sets the current height of a single cell.
     */
    public void setHeight(int height)
    {
        // Both curves are dropped, and the next render rebuilds the new one at the new scale from
        // the last buffer.
        this.size.height = height;
        // force re-calculation of the buffer
        this.nextYbuffer = null;
        this.prevYbuffer = null;
    }

    /**
     * Sets the current width of a single cell.
     */
    public void setWidth(int width)
    {
        int oldWidth = this.size.width;
        this.size.width = width;
        // Arrays are replaced only when the width grows. After shrinking, the larger arrays stay,
        // and only their first size.width entries are used.
        if (oldWidth < width)
        {
            // force re-calculation of the buffer
            this.nextYbuffer = null;
            this.prevYbuffer = null;
            this.xPoints = new int[width];
            this.yPoints = new int[width];
        }
    }

    /**
     * Get the color to be used for this piece/cell.
     */
    public Color getColor()
    {
        return this.color;
    }

    /**
     * Set the color to be used for this piece/cell.
     */
    public void setColor(Color c)
    {
        this.color = c;
    }

    /**
     * Listener for song events.
     */
    class MySongListener implements TickMixedListener, Cleanup
    {
        /** Song player. */
        private final Player player;

        /**
         * Creates a new MySongListener.
         * 
         * @param player
         *            Player that generated the event
         */
        MySongListener(Player player)
        {
            this.player = player;
        }

        /**
         * Called when the song ticks.
         */
        public void tickMixed(TickMixedEvent event)
        {
            // copy the buffer
            synchronized (WaveformAvgRenderer.this.sync)
            {
                // The renderer takes the copied array as its own, under the same lock that render
                // reads it with.
                WaveformAvgRenderer.this.buffer = event.copyBuffer();
                WaveformAvgRenderer.this.sampleRate = event.getSampleRate();
                WaveformAvgRenderer.this.refreshedBuffer = true;
            }
        }

        /**
         * Remove the listener from the player.
         */
        public void cleanup(Actor actor)
        {
            this.player.getEventListenerRegistry().removeTickMixedListener(this);
        }
    }
}
