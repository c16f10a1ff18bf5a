package modgame.gui_v2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;

import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.Cleanup;
import net.sf.oblatec.game.animation.v1.renderer.PieceRenderer;
import net.sf.oblatec.game.animation.v1.renderer.SettableColor;
import net.sf.oblatec.game.animation.v1.renderer.SettableSize;
import net.sf.oblatec.gibxm.Player;
import net.sf.oblatec.gibxm.event.TickMixedEvent;
import net.sf.oblatec.gibxm.event.TickMixedListener;

/**
 * Waveform renderer that scrolls the samples of each tick across the
 * screen.
 */
public class WaveformMovingRenderer implements PieceRenderer, SettableSize,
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

    /** Number of ticks shown across the width of the renderer. */
    private int ticksPerScreen = 32;

    /** Synchronization variable for this waveform. */
    final Object sync;

    /** Buffer of samples. */
    int[] buffer;

    /** Backup buffer. */
    private int[] backup;

    /** Rendering buffer. */
    private double[] nextYbuffer;

    /** Polygon points. */
    private int[] xPoints, yPoints;

    /** Head and render positions in the rendering buffer. */
    private int headPos, renderPos;

    /** Head position as the last tick left it. */
    private int tickHeadPos;

    /** Last tick time. */
    private long lastTick;

    /** Previous last tick time. */
    private long prevLastTick = System.currentTimeMillis();

    /** Millis between each tick. */
    private double msPerTick;

    /** Data length. */
    private int bufferLength;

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
    public WaveformMovingRenderer(Dimension size, Color color)
    {
        // The size object is kept, not copied, and setWidth and setHeight change it in place.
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

        long now = System.currentTimeMillis();

        // okay, update the samples?
        synchronized (this.sync)
        {
            // if refreshedBuffer: then it's NEW data, we can shift the
            // samples
            if ((this.buffer != null) && (this.refreshedBuffer))
            {
                this.bufferLength = this.buffer.length;
                // The backup only ever grows, so bufferLength, not backup.length, is the number of
                // valid samples.
                if ((this.backup == null)
                    || (this.backup.length < this.bufferLength))
                {
                    this.backup = new int[this.bufferLength];
                }
                System.arraycopy(
                    this.buffer, 0,
                    this.backup, 0,
                    this.bufferLength);
                samples = this.backup;

                this.refreshedBuffer = false;

                // This uses the time since the tick before last, divided by three in long
                // arithmetic. Example: ticks 20 ms apart give 40 / 3 = 13.
                this.msPerTick = ((now - this.prevLastTick) / 3L);
                this.prevLastTick = this.lastTick;
                this.lastTick = now;
            }
        }

        if (this.xPoints == null)
        {
            this.xPoints = new int[this.size.width];
        }

        // nextYbuffer is a ring two screens long. Each tick writes one slice at renderPos, and the
        // visible screen starts at headPos.
        final int renderLen = this.size.width * 2;

        // process the sound data
        if (samples != null)
        {
            // On first use, the first screen is set to the midline so the trace starts flat. New
            // data goes in right after it, at renderPos = width.
            if (this.nextYbuffer == null)
            {
                this.nextYbuffer = new double[renderLen];
                this.headPos = 0;
                this.renderPos = this.size.width;
                for (int i = 0; i < this.size.width; i++)
                {
                    this.nextYbuffer[i] = this.size.height / 2.0;
                }
            }
            final double yShift = this.size.height / 2.0;
            final double yScale = this.size.height / 2.0 / TOTAL_AMPLITUDE;

            // track the two dx/dy samples so we don't have to calculate that
            // every pixel
            double peakY;
            {
                // This is the number of pixels per tick, found by integer division. Example: 256 /
                // 32 = 8. Widths under 32 give 0, and then no tick data is written.
                final double width = this.size.width / this.ticksPerScreen;
                final double len = this.bufferLength;
                double xInc = 1;
                // Example: 1024 samples over 8 pixels gives 128 samples per pixel.
                double sampInc = len / width;
                double x = 0;
                int relX = 0;
                int xRemaining = this.size.width / this.ticksPerScreen;

                double prevY = samples[0] * yScale + yShift;
                x = this.renderPos;
                if (x >= renderLen)
                {
                    x = 0;
                }

                double dx = xInc;
                double sample = sampInc;
                double dy = 0;

                double slope;
                int sampleIndex = 0;
                boolean isMin = false;
                int sampleVal;

                int nextHeadShouldBe;
                // load up the first samples.
                for (; (dx < width) && (sample < len); sample += sampInc)
                {
                    // alternate between taking the minimum and the maximum
                    if (isMin)
                    {
                        peakY = Integer.MIN_VALUE;
                        isMin = false;
                    }
                    else
                    {
                        peakY = Integer.MAX_VALUE;
                        isMin = true;
                    }
                    // find the values
                    while (sampleIndex < sample)
                    {
                        sampleVal = samples[sampleIndex++];
                        if (isMin)
                        {
                            if (sampleVal < peakY)
                            {
                                peakY = sampleVal;
                            }
                        }
                        else
                        {
                            if (sampleVal > peakY)
                            {
                                peakY = sampleVal;
                            }
                        }
                    }
                    dy = peakY * yScale + yShift;
                    dx += xInc;

                    // render across the line
                    slope = (dy - prevY) / xInc;
                    // xRemaining limits writes to one tick's slice, and x wraps at the end of the
                    // ring.
                    while ((xRemaining > 0) && (relX < dx))
                    {
                        this.nextYbuffer[(int)x] = prevY;
                        prevY += slope;
                        xRemaining--;
                        x++;
                        relX++;
                        if (x >= renderLen)
                        {
                            x = 0;
                        }
                    }
                    prevY = dy;
                }
                // refill if needed
                for (; xRemaining > 0; xRemaining--)
                {
                    if (x >= renderLen)
                    {
                        x = 0;
                        this.nextYbuffer[(int)x++] = prevY;
                    }
                    else
                    {
                        this.nextYbuffer[(int)x++] = prevY;
                    }
                }
                // adjust the renderPos, and head.
                // HeadPos should be where renderPos was, BEFORE WE INCREMENTED,
                // minus the size. renderPos increments by the size.width / ticks.

                // update head pos and render pos
                nextHeadShouldBe = this.renderPos - this.size.width;
                if (nextHeadShouldBe >= renderLen)
                {
                    nextHeadShouldBe -= renderLen;
                }
                else if (nextHeadShouldBe < 0)
                {
                    nextHeadShouldBe += renderLen;
                }
                this.headPos = nextHeadShouldBe;
                this.tickHeadPos = nextHeadShouldBe;
                // renderPos returns to 0 instead of subtracting renderLen, so slices land on the
                // same offsets each time round the ring.
                this.renderPos += this.size.width / this.ticksPerScreen;
                if (this.renderPos >= renderLen)
                {
                    this.renderPos = 0;
                }
            }
        }
        else if (this.lastTick != now && this.lastTick > 0 && this.msPerTick > 0)
        {
            // update the headPos according to time: a tick's pixels in a
            // tick's time, on from where the last tick left it
            double pixelCount = (now - this.lastTick)
                * (this.size.width / this.ticksPerScreen) / this.msPerTick;

            this.headPos = this.tickHeadPos + (int)pixelCount;
            if (this.headPos >= renderLen)
            {
                this.headPos -= renderLen;
            }
        }

        // FINAL RENDERING
        if (this.nextYbuffer != null)
        {
            int width = this.size.width;
            if (this.xPoints == null)
            {
                this.xPoints = new int[width];
            }
            if (this.yPoints == null)
            {
                this.yPoints = new int[width];
            }
            int x = (int)point.getX();
            // The index starts one before the head because the loop increments it before using it.
            int index = this.headPos - 1;
            double yShift = (int)point.getY();

            // draw tickwaves
            double maxY = Integer.MIN_VALUE;
            for (int i = 0; i < width; i++)
            {
                if (++index >= renderLen)
                {
                    index = 0;
                }
                this.xPoints[i] = x++;
                this.yPoints[i] = (int)(this.nextYbuffer[index] + yShift);
                if (this.nextYbuffer[index] > maxY)
                {
                    maxY = this.nextYbuffer[index];
                }
            }
            Color c = getColor();
            // Blue follows the largest y relative to the height, clamped to 0 to 255.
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
        // The next tick reallocates the ring, puts the first screen back on the midline and resets
        // headPos and renderPos.
        this.size.height = height;
        // force re-calculation of the buffer
        this.nextYbuffer = null;
    }

    /**
     * Sets the current width of a single cell.
     */
    public void setWidth(int width)
    {
        int oldWidth = this.size.width;
        this.size.width = width;
        // Only growing replaces the ring, with zeros. headPos and renderPos keep their values.
        if (oldWidth < width)
        {
            // the rendering buffer holds two screens of samples
            this.nextYbuffer = new double[width * 2];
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
            int[] samples = event.copyBuffer();
            synchronized (WaveformMovingRenderer.this.sync)
            {
                WaveformMovingRenderer.this.buffer = samples;
                WaveformMovingRenderer.this.refreshedBuffer = true;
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
