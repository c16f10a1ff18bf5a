package net.sf.oblatec.applet.v1.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads data from an input stream into memory.
 */
public class FileLoader {

    private final LoadableFile file;
    private InputStream in;
    private ByteArrayOutputStream out;
    private byte[] buff;
    private final int buffSize;
    /**
     * Set only when a read returns zero or less; close hands back the bytes only after that.
     */
    private boolean eofFound = false;

    public FileLoader(LoadableFile file, InputStream in, int buffSize) {
        this.file = file;
        this.in = in;
        this.buff = new byte[buffSize];
        this.buffSize = buffSize;
        this.out = new ByteArrayOutputStream();
    }

    /**
     * Closes the stream if the loader is dropped without close.
     */
    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    public LoadableFile getLoadableFile() {
        return file;
    }

    /**
     * @return <code>true</code> if the input stream has been closed.
     */
    public boolean isEOF() {
        // Reflects whether close has run, not whether the data ran out.
        return in == null;
    }

    /**
     * Reads the next chunk into the buffer.
     * @return the number of bytes read; zero or less at end of stream.
     */
    public int read() throws IOException {
        int ret = in.read(buff, 0, buffSize);
        // InputStream.read returns -1 at end of stream; zero is treated the same, which ends the
        // read loop.
        if (ret <= 0) {
            eofFound = true;
        } else {
            out.write(buff, 0, ret);
        }
        return ret;
    }

    /**
     * @return byte[] The complete EOF'd file, or <code>null</code> if EOF
     *     has NOT been found, or <code>close()</code> already called.
     *     Implies a successful load.
     */
    public byte[] close() {
        // Safe to call twice: the stream is closed once and its close error ignored, and the bytes
        // come back only on the first call after EOF, null after that.
        byte[] ret = null;
        if (in != null) {
            try {
                in.close();
            } catch (IOException ex) {
            }
            in = null;
        }
        if (eofFound && (out != null)) {
            ret = out.toByteArray();
            out = null;
        }
        return ret;
    }
}
