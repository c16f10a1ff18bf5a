/*
 * Drives the game's world by hand, calling tick() in loops, while the module player runs on its
 * own thread. The first test builds a module whose order lets pattern 0 lead to 1 or 2. A
 * subclassed DownloadModDesc records every pattern the player takes from the queue, and the test
 * clicks the song's button and follows the pattern boxes as they become current, arrive and slow
 * down. The second test makes loading fail and waits for a fresh button in the old one's place.
 * The third feeds two mixed ticks to the waveform renderer and checks that only the newer one is
 * drawn. The helpers find actors by position, find a point inside a shape, and read a box's
 * pattern number.
 */
package modgame.gui_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import modgame.otfmod.DownloadModDesc;
import modgame.otfmod.OTFModule;
import modgame.otfmod.PatternDequeuedListener;
import modgame.otfmod.PatternState;
import net.sf.oblatec.applet.v1.download.LoadableFileController;
import net.sf.oblatec.applet.v1.download.LocalFileLoaderFactory;
import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.impl.DefaultWorld;
import net.sf.oblatec.game.animation.v1.impl.WorldRenderer;
import net.sf.oblatec.gibxm.event.TickMixedEvent;
import net.sf.oblatec.gibxm.loader.InvalidFileFormatException;
import net.sf.oblatec.gibxm.loader.TestModules;
import net.sf.oblatec.gibxm.song.Pattern;

public class ModLinkGameMainTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** the patterns the player takes from the game's queue, by number */
    final List<Integer> taken = new CopyOnWriteArrayList<Integer>();

    /**
     * The timeout bounds the loops below that have no count of their own and wait on the player
     * thread.
     */
    @Test(timeout = 60000)
    public void patternZeroPlaysFirstWithItsBoxCurrentThenTheChosenBox() throws Exception
    {
        // order 0 1 0 2 0: pattern 0 may go on to 1 or 2, both back to 0; each pattern 8 rows, about 1 s
        File f = tmp.newFile("song.mod");
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(TestModules.mod("M.K.", 4, new int[] { 0, 1, 0, 2, 0 }, 3,
                new int[] { 0, 0, 0, 428, 1, 0, 0 }, new int[] { 0, 7, 0, 0, 0, 0xD, 0 },
                new int[] { 1, 0, 0, 214, 1, 0, 0 }, new int[] { 1, 7, 0, 0, 0, 0xD, 0 },
                new int[] { 2, 0, 0, 856, 1, 0, 0 }, new int[] { 2, 7, 0, 0, 0, 0xD, 0 }));
        }
        DownloadModDesc song = new DownloadModDesc(f.toString(), f.getName(),
            new LoadableFileController(f.getAbsolutePath(), (int) f.length())) {
            // The override keeps the normal parsing and only adds a listener to the module it
            // returns, so the recording starts before any pattern is dequeued.
            protected OTFModule loadModule(byte[] data) throws IOException, InvalidFileFormatException
            {
                final OTFModule m = super.loadModule(data);
                m.addPatternDequeuedListener(new PatternDequeuedListener() {
                    public void noPatternAvailable(OTFModule module) {}
                    public void patternDequeued(OTFModule module, Pattern p)
                    {
                        // Patterns are matched by identity against each index in turn, turning the
                        // dequeued object back into its number.
                        for (int i = 0; i < m.get_num_patterns(); i++)
                            if (m.get_pattern(i) == p) taken.add(i);
                    }
                });
                return m;
            }
        };
        // as main joins it, the sound card stand-in as the player's line
        ModLinkGameMain game = new ModLinkGameMain(new DownloadModDesc[] { song }, new LocalFileLoaderFactory(null));
        // The cast gives access to tick() and getActors(), which the test uses to step the game by
        // hand.
        DefaultWorld world = (DefaultWorld) game.getWorld();
        game.setupWorld();
        // Ten ticks before the click, so the selection screen's button is in place at the pressed
        // point.
        for (int i = 0; i < 10; i++) world.tick();
        // press the song's button, at the top centre
        game.getBuffer().dispatchEvent(new MouseEvent(game.getBuffer(), MouseEvent.MOUSE_PRESSED,
            0, 0, 300, 24, 1, false, MouseEvent.BUTTON1));
        Actor current = null, chosen = null;
        // Ticks until some actor carries CURRENT; the SELECTED actor is picked up in the same
        // pass, so chosen may still be null if it appears later.
        while (current == null) {
            world.tick();
            for (Actor a : world.getActors()) {
                if (a.hasAttribute(ModLinkGameMain.CURRENT)) current = a;
                if (a.hasAttribute(ModLinkGameMain.SELECTED)) chosen = a;
            }
        }
        assertEquals(0, index(current));
        assertEquals(new Point(ModLinkGameMain.BOX_POS, 200), current.getPosition());

        // while pattern 0 plays, nothing more is taken and its box stays current
        for (int i = 0; i < 10; i++) {
            world.tick();
            Thread.sleep(20);
        }
        // Ten ticks with 20 ms sleeps take about 200 ms, well under the roughly one second that
        // pattern 0 plays, so the queue is still untouched.
        assertTrue(taken.toString(), taken.isEmpty());
        assertTrue(current.hasAttribute(ModLinkGameMain.CURRENT));

        // then the player takes the box chosen, which becomes current
        while (taken.isEmpty()) {
            world.tick();
            Thread.sleep(20);
        }
        // The first pattern taken is the chosen box's, which shows that the click's choice drives
        // the queue.
        assertEquals(index(chosen), taken.get(0).intValue());
        // the box of pattern 0 comes in next, at the End Song button's z-order
        Actor next = null, endSong = null;
        // Both actors are found by z-order 100 and told apart by the PATTERN attribute; the loop
        // runs until the incoming box has moved left to x 560 or less.
        while (next == null || next.getPosition().x > 560) {
            world.tick();
            Thread.sleep(20);
            for (Actor a : world.getActors()) {
                if (a.getZOrder() == 100 && a.hasAttribute(ModLinkGameMain.PATTERN)) next = a;
                else if (a.getZOrder() == 100) endSong = a;
            }
        }
        assertTrue(chosen.hasAttribute(ModLinkGameMain.CURRENT));
        assertEquals(0, index(next));
        // both are drawn and under the pointer where they stand
        WorldRenderer r = new WorldRenderer(world);
        // inside() is used because an actor's position may lie outside its own shape.
        assertSame(next, r.getActorAtPoint(inside(next)));
        assertSame(endSong, r.getActorAtPoint(inside(endSong)));
        // the chosen box brakes in time to stop at the current box's place
        for (int i = 0; i < 100; i++)
            world.tick();
        // After 100 more ticks the chosen box must sit within 1 pixel of BOX_POS across and within
        // 6 pixels of 200 down.
        assertEquals(ModLinkGameMain.BOX_POS, chosen.getPosition().x, 1);
        assertEquals(200, chosen.getPosition().y, 6);
    }

    @Test(timeout = 60000)
    public void aModuleThatCannotBeReadLeadsBackToTheSelection() throws Exception
    {
        File f = tmp.newFile("song.mod");
        DownloadModDesc song = new DownloadModDesc(f.toString(), f.getName(),
            new LoadableFileController(f.getAbsolutePath(), (int) f.length())) {
            // Every call fails whatever the data is, and the temporary file is empty anyway.
            protected OTFModule loadModule(byte[] data) throws IOException
            {
                throw new IOException("unreadable");
            }
        };
        ModLinkGameMain game = new ModLinkGameMain(new DownloadModDesc[] { song }, new LocalFileLoaderFactory(null));
        DefaultWorld world = (DefaultWorld) game.getWorld();
        game.setupWorld();
        for (int i = 0; i < 10; i++) world.tick();
        // The button is located before the click, so the loop can tell a replacement apart from
        // the original.
        Actor button = buttonAt(world, new Point(300, 24));
        game.getBuffer().dispatchEvent(new MouseEvent(game.getBuffer(), MouseEvent.MOUSE_PRESSED,
            0, 0, 300, 24, 1, false, MouseEvent.BUTTON1));
        // a new button for the song takes the old one's place
        Actor again = button;
        // Up to 500 ticks with 10 ms sleeps, about five seconds, until a different actor stands at
        // the same point.
        for (int i = 0; i < 500 && (again == null || again == button); i++) {
            world.tick();
            Thread.sleep(10);
            again = buttonAt(world, new Point(300, 24));
        }
        assertTrue(again != null && again != button);
    }

    /**
     * Returns the first actor whose position equals the point exactly, or null when none does.
     */
    static Actor buttonAt(DefaultWorld world, Point p)
    {
        for (Actor a : world.getActors())
            if (a.getPosition().equals(p)) return a;
        return null;
    }

    @Test
    public void averagedWaveformDrawsOnlyTheNewestTicksSamples()
    {
        WaveformAvgRenderer r = new WaveformAvgRenderer(new Dimension(100, 100), Color.WHITE);
        // The listener is an inner class of the renderer, so it is created from the renderer
        // instance with a null argument.
        WaveformAvgRenderer.MySongListener l = r.new MySongListener(null);
        int[] high = new int[200], low = new int[100];
        java.util.Arrays.fill(high, 30000);	// drawn below the middle
        java.util.Arrays.fill(low, -30000);	// above it
        BufferedImage img = null;
        // The high tick comes first and the low tick second; each pass renders into a new image,
        // so only the image from the low tick is left to check.
        for (int[] tick : new int[][] { high, low }) {
            l.tickMixed(new TickMixedEvent(this, tick, tick.length, 48000));
            img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            r.render(new Point(0, 0), g);
            g.dispose();
        }
        // Rows 51 to 99 must be pure black, so nothing from the high tick, which would be drawn
        // below the middle, remains.
        for (int x = 0; x < 100; x++)
            for (int y = 51; y < 100; y++)
                assertEquals(x + "," + y, 0, img.getRGB(x, y) & 0xffffff);
    }

    /**
     * Walks diagonally from the actor's position, at most 50 steps, until contains() accepts the
     * point; if none is found, the last point tried is returned.
     */
    static Point inside(Actor a)
    {
        Point p = new Point(a.getPosition());
        for (int i = 0; i < 50 && !a.contains(p); i++)
            p.translate(1, 1);
        return p;
    }

    /**
     * A box's pattern number is read from the PatternState kept in its PATTERN attribute.
     */
    static int index(Actor box)
    {
        return ((PatternState) box.getAttribute(ModLinkGameMain.PATTERN)).index;
    }
}
