package net.sf.oblatec.applet.v1.download;

/**
 * Code outside the package reaches LoadableFile's mutators through this controller. It owns
 * exactly one file for its whole life.
 */
public class LoadableFileController {

    private final LoadableFile bf;

    public LoadableFileController(String name, int size) {
        bf = new LoadableFile(name, size);
    }

    public LoadableFile getLoadableFile() {
        return bf;
    }

    /**
     * For internal bookkeeping.
     */
    public void bytesLoaded(int size) {
        // The size is added to the running total, not stored as the total.
        bf.bytesLoaded(size);
    }

    /**
     * @param contents The loaded contents; may be <code>null</code>.
     */
    public void completed(byte[] contents) {
        bf.setComplete(contents);
    }

}// end class LoadableFileController
