package net.sf.oblatec.applet.v1.download;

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
        bf.bytesLoaded(size);
    }

    /**
     * @param baos The loaded contents; may be <code>null</code>.
     */
    public void completed(byte[] baos) {
        bf.setComplete(baos);
    }

}// end class LoadableFileController
