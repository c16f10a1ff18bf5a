/*
 * Decorates another stream factory so file streams are gunzipped. This happens either always or,
 * with the extension check, only for names ending in .gz, .Z or .z, matched case-sensitively.
 */
package net.sf.oblatec.applet.v1.download;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GzipFileLoaderFactory
        extends AbstractFileLoaderFactory {

    private static final String[] GZIP_EXT = new String[]{".gz", ".Z", ".z"};
    private final StreamFileLoaderFactory proxy;
    private final boolean checkExt;

    /**
     * Creates a gzip file loader following the rules of the commandline
     * <code>gzip</code> program.
     */
    public GzipFileLoaderFactory(StreamFileLoaderFactory proxy, boolean checkExt) {
        super(1024);
        this.proxy = proxy;
        this.checkExt = checkExt;
    }

    public InputStream openStream(LoadableFile lf) throws IOException {
        InputStream base = proxy.openStream(lf);
        boolean useGzip = true;
        if (checkExt) {
            String name = lf.getName();
            useGzip = false;
            for (String ext : GZIP_EXT) {
                if (name.endsWith(ext)) {
                    useGzip = true;
                    break;
                }
            }
        }
        if (useGzip) {
            // Building the GZIPInputStream reads the gzip header at once, so a stream that is not
            // gzip fails here. The base stream is closed before rethrowing so it is not left open.
            try {
                base = new GZIPInputStream(base);
            } catch (IOException e) {
                base.close();
                throw e;
            }
        }
        return base;
    }
}
