/*
 * Reads the list of mod files from applet parameters and builds the game around them, with a
 * loader that fetches each file relative to the code base through a gzip wrapper. It then shows
 * the game's volume panel and drawing buffer. If building the game throws, an error label takes
 * the game's place and the game reference stays null. start, stop and destroy check for a null
 * game, so after such a failure they do nothing. start passes 40 to startWorld; stop and destroy
 * halt the world.
 */
package modgame.gui_v2;

import java.awt.BorderLayout;

import javax.swing.JApplet;
import javax.swing.JLabel;

import modgame.otfmod.DownloadModDesc;

import net.sf.oblatec.applet.v1.download.AppletFileLoaderFactory;
import net.sf.oblatec.applet.v1.download.GzipFileLoaderFactory;
import net.sf.oblatec.applet.v1.download.LoadableFileController;

/**
 * Applet hook into the mod link game.
 */
public class ModLinkGameApplet extends JApplet
{
    private static final long serialVersionUID = -7313313027089218630L;

    private ModLinkGameMain game;

    public ModLinkGameApplet()
    {
        super();
    }

    /**
     * @see javax.swing.JApplet#init()
     */
    @Override
    public void init()
    {
        setLayout(new BorderLayout());

        try
        {
            // Any failure in findMods, such as a missing or non-numeric parameter, lands in the
            // catch below instead of escaping init.
            DownloadModDesc[] mods = findMods();
            this.game = new ModLinkGameMain(mods,
                new GzipFileLoaderFactory(
                    new AppletFileLoaderFactory(this.getCodeBase()), false));
        }
        catch (Exception ex)
        {
            drawError(ex);
            // Returning here skips the layout and world setup, leaving the game null.
            return;
        }

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(this.game
            .getVolumePanel(), BorderLayout.BEFORE_LINE_BEGINS);
        getContentPane().add(this.game.getBuffer(), BorderLayout.CENTER);
        setVisible(true);

        // The world is set up only after the panel and buffer are added and the applet is visible.
        this.game.setupWorld();
    }

    /**
     * Shows the exception in place of the game.
     *
     * @param ex
     *            the exception to show
     */
    protected void drawError(Exception ex)
    {
        ex.printStackTrace();

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(
            new JLabel(ex.getClass().getName() + ": " + ex.getMessage()));
        setVisible(true);
    }

    /**
     * Starts the world animation.
     */
    @Override
    public void start()
    {
        if (this.game != null)
        {
            this.game.startWorld(40L);
        }
    }

    /**
     * Stops the world animation.
     */
    @Override
    public void stop()
    {
        if (this.game != null)
        {
            this.game.stopWorld();
        }
    }

    @Override
    public void destroy()
    {
        if (this.game != null)
        {
            this.game.stopWorld();
            // Clearing the reference turns any later start or stop call into a no-op.
            this.game = null;
        }
    }

    @Override
    public String getAppletInfo()
    {
        return "Module mapping game";
    }

    @Override
    public String[][] getParameterInfo()
    {
        return new String[][]{
            { "file.count", "int",
                "number of files (the 'x' in the parameters)", },
            { "file.x.location", "String",
                "relative URL to the codebase for file X (file index >= 0 and < file.count)",},
            { "file.x.name", "String",
                "human readable name for the file", },
            { "file.x.description",
                "String",
                "human readable description for the file",},
            { "file.x.size", "int",
                "size of the file", },
        };
    }

    /**
     * Builds one descriptor per index from 0 to file.count minus 1; for example, file.count=2
     * reads file.0.* and file.1.*. A missing or non-numeric count or size makes Integer.parseInt
     * throw NumberFormatException. A negative count makes the array creation throw.
     */
    protected DownloadModDesc[] findMods()
    {
        int count = Integer.parseInt(getParameter("file.count"));

        DownloadModDesc[] ret = new DownloadModDesc[count];

        for (int i = 0; i < count; i++)
        {
            String loc = getParameter("file." + i + ".location");
            String name = getParameter("file." + i + ".name");
            String desc = getParameter("file." + i + ".description");
            int size = Integer.parseInt(getParameter("file." + i + ".size"));
            ret[i] = new DownloadModDesc(name, desc, new LoadableFileController(
                loc, size));
        }

        return ret;
    }
}
