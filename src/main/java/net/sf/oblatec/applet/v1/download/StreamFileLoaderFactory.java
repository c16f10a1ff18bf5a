/*
 * Loader factory that also exposes the raw input stream for a file.
 */
package net.sf.oblatec.applet.v1.download;

import java.io.IOException;
import java.io.InputStream;

public interface StreamFileLoaderFactory extends FileLoaderFactory {

    public InputStream openStream(LoadableFile lf) throws IOException;
}
