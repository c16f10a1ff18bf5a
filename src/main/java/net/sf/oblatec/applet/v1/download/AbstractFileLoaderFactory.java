/*
 * Template for factories: subclasses open the raw stream for a file, and this class wraps it in a
 * FileLoader that reads chunks of the chosen buffer size.
 */
package net.sf.oblatec.applet.v1.download;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractFileLoaderFactory
        implements StreamFileLoaderFactory {

    private final int bufferSize;

    public AbstractFileLoaderFactory(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public FileLoader open(LoadableFile lf) throws IOException {
        InputStream stream = openStream(lf);
        return new FileLoader(lf, stream, bufferSize);
    }
}
