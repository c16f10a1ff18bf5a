package net.sf.oblatec.applet.v1.download;

/**
 * Represents a single file to be loaded in the background.
 * Will be shared by the rendering thread and the download
 * thread.  <code>LoadableFile</code> is a complete write
 * transaction; between <code>new LoadableFile()</code> and
 * <code>isComplete()</code>, this bean is entirely thread-
 * local.
 */
public class LoadableFile {

    private final String name;
    private final int size;
    /**
     * This is a running total of every bytesLoaded count. Only clear resets it.
     */
    private int loadedBytes;
    private boolean complete = false;
    /**
     * Set by {@link #setComplete(byte[])} when loading is done,
     * through {@link LoadableFileController#completed(byte[])}.
     */
    private byte[] contents;

    /**
     * The constructor is package-private, and LoadableFileController creates the file.
     */
    LoadableFile(String name, int size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int getLoadedBytes() {
        return loadedBytes;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * @return the contents of the file as passed to
     *     <code>setComplete</code>, or <code>null</code> if
     *     there are none.
     */
    public byte[] getContents() {
        return contents;
    }

    /**
     * Clears any data from this {@code LoadableFile}, so it can
     * be used again.
     */
    public void clear() {
        // The name and size are kept, so the same file can be loaded again.
        contents = null;
        complete = false;
        loadedBytes = 0;
    }

    /**
     * The count is added, not set, so each call reports only the newly loaded bytes.
     */
    void bytesLoaded(int count) {
        loadedBytes += count;
    }

    /**
     * complete is set even when contents is null, so isComplete alone does not promise data.
     */
    void setComplete(byte[] contents)
    {
        this.complete = true;
        this.contents = contents;
    }

    @Override
    public String toString() {
        return name;
    }

}
