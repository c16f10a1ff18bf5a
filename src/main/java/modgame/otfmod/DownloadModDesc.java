/*
 * Describes a module whose bytes arrive by background download and turns them into an OTFModule. A
 * caller runs startLoadFile, waits for isComplete to report true, then calls loadModule, which
 * parses the bytes with the player's module loader and then empties the shared LoadableFile.
 */
package modgame.otfmod;

import net.sf.oblatec.applet.v1.download.LoadProgressListener;
import net.sf.oblatec.applet.v1.download.LoadThreadManager;
import net.sf.oblatec.applet.v1.download.LoadableFile;
import net.sf.oblatec.applet.v1.download.LoadableFileController;
import net.sf.oblatec.applet.v1.download.LoadableFileSet;
import net.sf.oblatec.gibxm.Player;
import net.sf.oblatec.gibxm.loader.InvalidFileFormatException;

public class DownloadModDesc extends ModDesc {

    private final LoadableFileController file;
    /**
     * Always true, so each successful loadModule clears the file. A second call then fails the
     * completeness check until the file is downloaded again.
     */
    private final boolean clearAfterUse = true;
    public DownloadModDesc(String name, String desc,
            LoadableFileController file) {
        super(name, desc);
        this.file = file;
    }

    public void startLoadFile(LoadThreadManager ltm,
            LoadProgressListener listener) {
        // A set of one, so progress and completion reach the listener for this file alone.
        LoadableFileSet lfs = new LoadableFileSet(
                new LoadableFileController[]{file}, listener);
        ltm.start(lfs);
    }

    public boolean isComplete() {
        return file.getLoadableFile().isComplete();
    }

    public LoadableFile getFile() {
        return file.getLoadableFile();
    }

    @Override
    public final OTFModule loadModule() throws java.io.IOException,
            InvalidFileFormatException {
        if (!file.getLoadableFile().isComplete()) {
            throw new IllegalStateException("not loaded yet");
        }
        // Clearing runs only after parsing succeeds. If loading throws, the bytes stay in the file
        // for another try.
        OTFModule m = loadModule(file.getLoadableFile().getContents());
        if (clearAfterUse) {
            file.getLoadableFile().clear();
        }
        return m;
    }

    protected OTFModule loadModule(byte[] data) throws java.io.IOException,
            InvalidFileFormatException {
        java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(data);
        OTFModule mod;
        try {
            mod = new OTFModule(Player.load_module(bais));
        } finally {
            bais.close();
        }
        return mod;
    }
}
