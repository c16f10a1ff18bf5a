/*
 * Opens a FileLoader that reads a LoadableFile's bytes into memory.
 */
package net.sf.oblatec.applet.v1.download;

import java.io.IOException;

public interface FileLoaderFactory {

    public FileLoader open(LoadableFile lf) throws IOException;
}
