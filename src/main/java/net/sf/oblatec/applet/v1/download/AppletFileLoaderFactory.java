package net.sf.oblatec.applet.v1.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Communicates only through an applet's code source (e.g.,
 * codebase URL)
 */
public class AppletFileLoaderFactory
        extends AbstractFileLoaderFactory {

    private final String codebase;

    /**
     * @param codebase The URL referencing the, say, applet's codebase.
     */
    public AppletFileLoaderFactory(URL codebase) {
        // Reads in 512-byte chunks.
        super(512);
        // A slash and the file name are appended, so codebase "app" and file "song.xm" resolve to
        // "app/song.xm".
        this.codebase = codebase.toExternalForm() + '/';
    }

    public InputStream openStream(LoadableFile lf) throws IOException {
        URL uri = new URL(codebase + lf.getName());
        return uri.openStream();
    }
}
