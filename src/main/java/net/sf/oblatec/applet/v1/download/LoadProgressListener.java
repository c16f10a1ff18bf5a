/*
 * Receives a file set's list of files at construction, then each chunk's byte count, each
 * completion and each download error.
 */
package net.sf.oblatec.applet.v1.download;

import java.util.Collection;

public interface LoadProgressListener {

    public abstract void setLoadableFiles(Collection<LoadableFile> files);

    public abstract void fileCompleted(LoadableFile bf);

    public abstract void downloadAdvanced(LoadableFile bf,
            int byteCount);

    public abstract void errorInDownload(LoadableFile bf,
            Exception ex);
}
