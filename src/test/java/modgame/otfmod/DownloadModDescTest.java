/*
 * Writes a small generated module to a temporary file and downloads it through a one-thread
 * LoadThreadManager backed by the local file loader. After the latch shows completion, the test
 * parses the module and checks its channel and pattern counts against those used to generate it.
 */
package modgame.otfmod;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import net.sf.oblatec.applet.v1.download.LoadProgressListener;
import net.sf.oblatec.applet.v1.download.LoadThreadManager;
import net.sf.oblatec.applet.v1.download.LoadableFile;
import net.sf.oblatec.applet.v1.download.LoadableFileController;
import net.sf.oblatec.applet.v1.download.LocalFileLoaderFactory;
import net.sf.oblatec.gibxm.loader.TestModules;

public class DownloadModDescTest {
	@Test
	public void downloadsAndLoadsAMod() throws Exception {
		File f = File.createTempFile("chain", ".mod");
		f.deleteOnExit();
		// A four-channel module with the order 0 1 2 and three patterns, so the parsed counts can
		// be checked below.
		Files.write(f.toPath(), TestModules.mod("M.K.", 4,
			new int[] { 0, 1, 2 }, 3, new int[] { 0, 0, 0, 428, 1, 0, 0 },
			new int[] { 1, 0, 1, 214, 1, 0, 0 }));
		DownloadModDesc md = new DownloadModDesc(f.getPath(), "chain",
			new LoadableFileController(f.getAbsolutePath(), (int) f.length()));
		final CountDownLatch done = new CountDownLatch(1);
		// One loader thread is enough for a single file.
		LoadThreadManager ltm = new LoadThreadManager(1,
			new LocalFileLoaderFactory(null));
		md.startLoadFile(ltm, new LoadProgressListener() {
			public void setLoadableFiles(Collection<LoadableFile> files) {
			}
			public void fileCompleted(LoadableFile lf) {
				done.countDown();
			}
			public void downloadAdvanced(LoadableFile lf, int count) {
			}
			// Errors are not recorded here, so a failed download shows up only as the latch wait
			// timing out.
			public void errorInDownload(LoadableFile lf, Exception ex) {
			}
		});
		// Waits up to ten seconds; the manager is stopped only afterwards, so its thread is not
		// left running.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		ltm.stop();
		assertTrue(md.isComplete());
		// The no-argument loadModule() parses the bytes the download has just stored.
		OTFModule otf = md.loadModule();
		assertEquals(4, otf.get_num_channels());
		assertEquals(3, otf.get_num_patterns());
	}
}
