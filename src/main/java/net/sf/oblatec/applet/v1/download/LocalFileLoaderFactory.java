package net.sf.oblatec.applet.v1.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocalFileLoaderFactory
        extends AbstractFileLoaderFactory {

    private final File base;

    /**
     * @param base The base for all of the files, or <code>null</code>
     *             if the filename provided by LoadableFile.getName()
     *             should be used relative to the CWD.
     */
    public LocalFileLoaderFactory(File base) {
        // Reads in 4096-byte chunks.
        super(4096);
        this.base = base;
    }

    public InputStream openStream(LoadableFile lf) throws IOException {
        File f;
        // A null base resolves the name against the working directory.
        if (base == null) {
            f = new File(lf.getName());
        } else {
            f = new File(base, lf.getName());
        }
        // A missing file throws FileNotFoundException, an IOException, which the download runner
        // reports through errorInDownload.
        return new FileInputStream(f);
    }
}
