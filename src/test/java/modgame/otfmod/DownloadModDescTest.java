package modgame.otfmod;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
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
import net.sf.oblatec.gibxm.song.Module;

public class DownloadModDescTest {
	@Test
	public void loadsAModAndPlaysTheQueuedPatterns() throws Exception {
		File f = File.createTempFile("chain", ".mod");
		f.deleteOnExit();
		Files.write(f.toPath(), TestModules.mod("M.K.", 4,
			new int[] { 0, 1, 2 }, 3, new int[] { 0, 0, 0, 428, 1, 0, 0 },
			new int[] { 1, 0, 1, 214, 1, 0, 0 }));
		DownloadModDesc md = new DownloadModDesc(f.getPath(), "chain",
			new LoadableFileController(f.getAbsolutePath(), (int) f.length()));
		final CountDownLatch done = new CountDownLatch(1);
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
			public void errorInDownload(LoadableFile lf, Exception ex) {
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		ltm.stop();
		assertTrue(md.isComplete());
		OTFModule otf = md.loadModule();
		Module m = otf.getParent();
		assertEquals(4, otf.get_num_channels());
		
		PatternStateMachine psm = new PatternStateMachine(m);
		assertEquals(Arrays.asList(m.get_pattern(0), m.get_pattern(1),
			m.get_pattern(2)), psm.getOriginalOrder());
		assertTrue(psm.getPatternState(m.get_pattern(2)).isLast());
		
		otf.queuePattern(2);
		otf.queuePattern(0);
		assertSame(m.get_pattern(2), otf.get_pattern_from_sequence(0));
		assertSame(m.get_pattern(2), otf.get_pattern_from_sequence(0));
		assertSame(m.get_pattern(0), otf.get_pattern_from_sequence(1));
		assertNull(otf.get_pattern_from_sequence(2));
	}
}
