package modgame.otfmod;

import java.io.IOException;

import net.sf.oblatec.gibxm.loader.InvalidFileFormatException;

/**
 * A module the game offers: the description shown for it, and how to
 * load it.
 */
public abstract class ModDesc {

    private final String desc;

    /**
     * The name argument is not stored. Only the description is kept.
     */
    public ModDesc(String name, String desc) {
        this.desc = desc;
    }

    public String getDescription() {
        return desc;
    }

    public abstract OTFModule loadModule() throws IOException,
            InvalidFileFormatException;
}
