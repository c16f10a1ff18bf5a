/*
 * Runs downloads on a fixed pool of threads, one task per file of a set that is not yet complete.
 * Each task opens the file through the factory, reads it chunk by chunk, reports each chunk count
 * to the set, and hands over the full bytes when the stream ends. An IOException goes to the set
 * as an error instead.
 */
package net.sf.oblatec.applet.v1.download;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executes {@link Runnable}s that communicate with {@link LoadableFileController}s.
 */
public class LoadThreadManager {

    private final ThreadPoolExecutor pool;
    private final FileLoaderFactory flf;

    public LoadThreadManager(int poolSize, FileLoaderFactory flf) {
        this.flf = flf;
        // Core and maximum size are equal and the queue is effectively unbounded, so extra files
        // wait for a free thread rather than being rejected.
        pool = new ThreadPoolExecutor(poolSize, poolSize,
                100, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE));
    }

    public void start(LoadableFileSet set) {
        List<LoadableFile> files = set.getLoadableFiles();
        for (LoadableFile lf : files) {
            if (!lf.isComplete()) {
                pool.execute(new DownloadRunner(lf, set, flf));
            }
        }
    }

    public void stop() {
        // Downloads already queued still run, but no new ones are accepted after this.
        pool.shutdown();
    }

    static class DownloadRunner
            implements Runnable {

        private final LoadableFile file;
        private final LoadableFileSet set;
        private final FileLoaderFactory flf;

        DownloadRunner(LoadableFile newFile, LoadableFileSet newSet,
                FileLoaderFactory flf) {
            file = newFile;
            set = newSet;
            this.flf = flf;
        }

        public void run() {
            // support methods of LoadableFile work even with this instance
            // being in-progress; it's a sequential operation
            FileLoader fl = null;
            int size;
            try {
                fl = flf.open(file);
                for (size = fl.read(); size > 0; size = fl.read()) {
                    set.bytesLoaded(file, size);
                }
                // hands over the buffered contents
                set.loadCompleted(file, fl.close());
            } catch (IOException ex) {
                set.errorInDownload(file, ex);
            } finally {
                if (fl != null) {
                    // On the success path the earlier close already released the stream, so this
                    // close mainly matters after an error.
                    fl.close();
                }
            }
        }
    }
}
