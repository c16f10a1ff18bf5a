/*
 * Writes a gzipped 1084-byte module into a temporary folder and points an applet at that folder as
 * its code base, with parameters describing two files, one present and one missing. It checks the
 * descriptors that findMods() builds from those parameters. It then starts both downloads on the
 * load thread manager that init() stored in ModLinkGameMain. A latch waits until each file has
 * either completed or failed, and the test checks the unpacked bytes of the first file and the
 * error of the second.
 */
package modgame.gui_v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import modgame.otfmod.DownloadModDesc;
import net.sf.oblatec.applet.v1.download.LoadProgressListener;
import net.sf.oblatec.applet.v1.download.LoadThreadManager;
import net.sf.oblatec.applet.v1.download.LoadableFile;
import standin.applet.AppletHost;

public class ModLinkGameAppletTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void initDownloadsGzippedModulesFromTheCodeBase() throws Exception
    {
        File dir = tmp.newFolder();
        byte[] mod = new byte[1084];
        // Zeroed bytes with the four-character tag at offset 1080, so the tag fills the last four
        // of the 1084 bytes.
        System.arraycopy("M.K.".getBytes("US-ASCII"), 0, mod, 1080, 4);
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(dir, "one.mod.gz"))))
        {
            out.write(mod);
        }

        ModLinkGameApplet applet = new ModLinkGameApplet();
        // Parameters come as name=value strings; file.count=2 makes the applet read entries 0 and
        // 1, and gone.mod.gz is never written, so only its download can fail.
        applet.setStub(new AppletHost(dir.toURI().toURL(), "file.count=2",
            "file.0.location=one.mod.gz", "file.0.name=One", "file.0.description=first one", "file.0.size=1084",
            "file.1.location=gone.mod.gz", "file.1.name=Gone", "file.1.description=not there", "file.1.size=9"));
        applet.init();
        DownloadModDesc[] mods = applet.findMods();
        assertEquals(2, mods.length);
        assertEquals("first one", mods[0].getDescription());
        assertEquals("not there", mods[1].getDescription());
        // The file name is the location parameter as given, and the size is the declared
        // file.0.size value, not one measured from disk.
        assertEquals("one.mod.gz", mods[0].getFile().getName());
        assertEquals(1084, mods[0].getFile().getSize());

        // through the downloads that init() wired into the game
        LoadThreadManager ltm = ModLinkGameMain.loadThreadManager;
        // A count of two, because each file ends in exactly one of fileCompleted or
        // errorInDownload, and both paths count down.
        final CountDownLatch done = new CountDownLatch(2);
        final Map<LoadableFile, Exception> errors = new HashMap<LoadableFile, Exception>();
        LoadProgressListener listener = new LoadProgressListener()
        {
            public void setLoadableFiles(Collection<LoadableFile> files) {}
            public void downloadAdvanced(LoadableFile f, int byteCount) {}
            public void fileCompleted(LoadableFile f) { done.countDown(); }
            public void errorInDownload(LoadableFile f, Exception ex)
            {
                errors.put(f, ex);
                done.countDown();
            }
        };
        mods[0].startLoadFile(ltm, listener);
        mods[1].startLoadFile(ltm, listener);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Stopped only after both outcomes are in, so neither download is cut short.
        ltm.stop();
        assertTrue(mods[0].isComplete());
        // The stored contents equal the uncompressed bytes written at the start, so the download
        // unpacks the gzip stream.
        assertArrayEquals(mod, mods[0].getFile().getContents());
        assertEquals(1084, mods[0].getFile().getLoadedBytes());
        assertTrue(errors.get(mods[1].getFile()) instanceof FileNotFoundException);
        // Exactly one error was reported, so the first file finished without any.
        assertEquals(1, errors.size());
    }
}
