/*
 * Runs a music game in which a module player plays a tracker song while pattern boxes show the
 * pattern now playing and the patterns that may follow it; clicking a box queues the next one.
 * main collects files from the arguments, from a built-in directory list or from a file chooser,
 * wraps each file in a DownloadModDesc, builds the game and starts the world. setupWorld places
 * one full-screen state actor that holds the select and end-game generators. The selection screen
 * downloads and loads the clicked module, StartGameAction lays out the first boxes and the
 * waveforms, and a PatternStateChange listener calls linkNextPatterns each time the player
 * dequeues a pattern. Actors find each other by scanning the world for string attributes such as
 * PATTERN, SELECTED, CURRENT and NEXT_STATE, and the static loadThreadManager is shared between
 * the constructor and the selection screen.
 */
package modgame.gui_v2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.sound.sampled.LineUnavailableException;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;

import modgame.otfmod.DownloadModDesc;
import modgame.otfmod.ModDesc;
import modgame.otfmod.OTFModule;
import modgame.otfmod.PatternDequeuedListener;
import modgame.otfmod.PatternState;
import modgame.otfmod.PatternStateMachine;

import net.sf.oblatec.applet.v1.download.FileLoaderFactory;
import net.sf.oblatec.applet.v1.download.LoadProgressListener;
import net.sf.oblatec.applet.v1.download.LoadThreadManager;
import net.sf.oblatec.applet.v1.download.LoadableFile;
import net.sf.oblatec.applet.v1.download.LoadableFileController;
import net.sf.oblatec.applet.v1.download.LocalFileLoaderFactory;
import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.ActorRenderer;
import net.sf.oblatec.game.animation.v1.World;
import net.sf.oblatec.game.animation.v1.action.AcceleratorMovementAction;
import net.sf.oblatec.game.animation.v1.action.BlinkAction;
import net.sf.oblatec.game.animation.v1.action.ChainedAction;
import net.sf.oblatec.game.animation.v1.action.CountdownAction;
import net.sf.oblatec.game.animation.v1.action.FadeAction;
import net.sf.oblatec.game.animation.v1.action.ImmediateChainedAction;
import net.sf.oblatec.game.animation.v1.action.MouseActionAction;
import net.sf.oblatec.game.animation.v1.action.MultipleAllActions;
import net.sf.oblatec.game.animation.v1.action.MultipleAnyActions;
import net.sf.oblatec.game.animation.v1.action.RemoveSelfAction;
import net.sf.oblatec.game.animation.v1.impl.GameConfig;
import net.sf.oblatec.game.animation.v1.renderer.BorderedLabelRenderer;
import net.sf.oblatec.game.animation.v1.renderer.ButtonRenderer;
import net.sf.oblatec.game.animation.v1.renderer.CenteredPieceRenderer;
import net.sf.oblatec.game.animation.v1.renderer.ChainedAffineTransformFilterRenderer;
import net.sf.oblatec.game.animation.v1.renderer.ColorMixer;
import net.sf.oblatec.game.animation.v1.renderer.ColorMixerProxy;
import net.sf.oblatec.game.animation.v1.renderer.ColorMixerRenderer;
import net.sf.oblatec.game.animation.v1.renderer.LabelRenderer;
import net.sf.oblatec.game.animation.v1.renderer.PieceRenderer;
import net.sf.oblatec.game.animation.v1.renderer.RectangleRenderer;
import net.sf.oblatec.game.animation.v1.renderer.RenderPieceRenderer;
import net.sf.oblatec.game.animation.v1.renderer.RoundRectangleRenderer;
import net.sf.oblatec.game.animation.v1.renderer.SettableColor;
import net.sf.oblatec.game.animation.v1.renderer.SettableSize;
import net.sf.oblatec.game.animation.v1.renderer.TouchThroughRenderer;
import net.sf.oblatec.game.input.v1.MouseAction;
import net.sf.oblatec.game.input.v1.MouseMapper;
import net.sf.oblatec.gibxm.Player;
import net.sf.oblatec.gibxm.control.VolumeControl;
import net.sf.oblatec.gibxm.effect.EffectManager;
import net.sf.oblatec.gibxm.gui.VolumePanel;
import net.sf.oblatec.gibxm.loader.InvalidFileFormatException;
import net.sf.oblatec.gibxm.song.Pattern;

import static net.sf.oblatec.game.animation.v1.ActorRenderer.SCREEN_SIZE;

/**
 * ModLinkGameMain encapsulates the Link Mods game functionality.
 */
@SuppressWarnings("serial")
public class ModLinkGameMain extends GameConfig
{
    static final boolean AUTO_SELECT = true;

    /**
     * Fallback list used by main when no arguments are given. Each existing plain file is taken as
     * it is, and each existing directory contributes only its direct plain-file children; files
     * inside subdirectories are not reached.
     */
    static final File[] defaultFiles = {
        new File("/home/user/mods/Fasttracker 2"),
        new File("/home/user/mods/New"),
        new File("/home/user/mods/Amega Module"),
        new File("/home/user/mods/Scream Tracker 3"),
        new File("/Incoming/music/mod/songs"),
    };

    /**
     * The single player used for the whole run; every generator and action that changes the song
     * or the volume receives this same instance.
     */
    private final Player player;

    /**
     * A read-only copy of the descriptors given to the constructor, kept in argument order; the
     * selection screen creates one button per entry in this order.
     */
    private final List<DownloadModDesc> moduleList;

    /**
     * Built once in the constructor from the player's volume control; main places it at the
     * line-start side of the frame.
     */
    private final JPanel volumePanel;

    /**
     * Static and reassigned by every constructor call, so a second game would replace the manager
     * that SelectGameActionGenerator reads when it builds download actions after a click.
     */
    static LoadThreadManager loadThreadManager;

    /**
     * Attribute keys shared by every method here. PATTERN holds a PatternState, SEQUENCE_INDEX an
     * Integer, and SELECT_GAME_ACTION and END_GAME_ACTION hold actions; the remaining keys are
     * used only as presence flags. Actors are located by scanning the world for these keys, so a
     * key must mean the same thing everywhere it is used.
     */
    static final String PATTERN = "PATTERN";
    static final String SELECTED = "SELECTED";
    static final String HIGHLIGHTED = "HIGHLIGHTED";
    static final String CURRENT = "CURRENT";
    static final String NEXT_STATE = "NEXT_STATE";
    static final String END_GAME_ACTION = "END_GAME_ACTION";
    static final String SELECT_GAME_ACTION = "SELECT_GAME_ACTION";
    static final String SEQUENCE_INDEX = "SEQUENCE_INDEX";
    static final String SONG_NAME = "SONG_NAME";

    /**
     * Thickness in pixels of the outline left visible by the box renderers: the interior fill is
     * the bounds shrunk by this amount on every side, so a 40 by 30 box gets a 36 by 26 interior.
     */
    static final int BOX_BORDER = 2;
    /**
     * Padding passed to the selection buttons and the end-song button, between the label and the
     * button background.
     */
    static final int BOX_PADDING= 6;

    /**
     * Builds the file list, then the game, then the frame, in that order. setupWorld must run
     * before startWorld so that the state actor exists when frames begin and playback starts. Each
     * source throws IllegalArgumentException instead of starting with an empty list.
     */
    public static void main(String[] args) throws InvalidFileFormatException, IOException, LineUnavailableException
    {
        JFrame mainFrame = new JFrame("Simple Game");
        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        File[] modFile;
        // Arguments take priority. Each argument that names an existing plain file is kept and the
        // others are dropped without notice; the exception is thrown only when none remain.
        if (args.length > 0) {
            List<File> files = new ArrayList<File>();
            for (String s : args) {
                File f = new File(s);
                if (f.exists() && f.isFile()) {
                    files.add(f);
                }
            }
            if (files.isEmpty()) {
                throw new IllegalArgumentException("No valid files in arguments");
            }
            modFile = files.toArray(new File[files.size()]);
        }
        else if (defaultFiles != null && defaultFiles.length > 0) {
            // Reached only when there are no arguments. Directories are expanded one level deep,
            // and entries that do not exist are skipped.
            List<File> files = new ArrayList<File>();
            for (File f : defaultFiles) {
                if (f.exists()) {
                    if (f.isFile()) {
                        files.add(f);
                    }
                    else if (f.isDirectory()) {
                        // Only direct children are listed; nested directories fail the isFile
                        // check below and are ignored.
                        File[] inners = f.listFiles();
                        for (File ff : inners) {
                            if (ff.isFile()) {
                                files.add(ff);
                            }
                        }
                    }
                }
            }
            if (files.isEmpty()) {
                throw new IllegalArgumentException("No valid files in prebuilt list");
            }
            modFile = files.toArray(new File[files.size()]);
        }
        else {
            // Reached only when there are no arguments and defaultFiles is empty. A cancelled
            // dialog leaves modFile null, and the check below turns that into an exception.
            JFileChooser chooser = new JFileChooser();
            int returnVal = chooser.showOpenDialog(mainFrame);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                modFile = new File[] {chooser.getSelectedFile()};
            }
            else {
                modFile = null;
            }
            if (modFile == null || !modFile[0].isFile() || !modFile[0].exists()) {
                throw new IllegalArgumentException("Not a file: " + modFile);
            }
        }

        // Each descriptor gets the path string, the bare file name and a controller that holds the
        // absolute path and the file length narrowed to int.
        DownloadModDesc[] mdList = new DownloadModDesc[modFile.length];
        for (int i = 0; i < mdList.length; i++) {
            mdList[i] = new DownloadModDesc(modFile[i].toString(), modFile[i].getName(),
                            new LoadableFileController(modFile[i].getAbsolutePath(),
                                                        (int)(modFile[i].length())));
        }
        // The loader factory is handed to the constructor, which passes it on to the shared load
        // thread manager.
        ModLinkGameMain game = new ModLinkGameMain(mdList, new LocalFileLoaderFactory(null));

        mainFrame.getContentPane().setLayout(new BorderLayout());
        // The volume panel sits at the line-start edge and the game's drawing buffer fills the
        // centre.
        mainFrame.getContentPane().add(game.getVolumePanel(), BorderLayout.BEFORE_LINE_BEGINS);
        mainFrame.getContentPane().add(game.getBuffer(), BorderLayout.CENTER);

        mainFrame.pack();

        // Applied after pack, so the packed size is replaced by a fixed 600 by 400 frame.
        mainFrame.setSize(600, 400);
        mainFrame.setVisible(true);

        // Places the state actor, whose first action builds the selection screen.
        game.setupWorld();

        // Starts the frame loop at 40 frames per second and then starts the player.
        game.startWorld(40);
    }


    /*
     * Create the graphical environment within which to display the ActorRenderers.
     */
    ModLinkGameMain(DownloadModDesc[] mods, FileLoaderFactory flf)
                                throws InvalidFileFormatException, IOException, LineUnavailableException
    {
        // Overwrites the static manager; SelectGameActionGenerator reads it later, when a module
        // button is clicked.
        loadThreadManager = new LoadThreadManager(1, flf);

        player = new Player(new EffectManager(0), 48000, 16);

        // The array is copied into a list that is then wrapped as unmodifiable, so later writes to
        // the caller's array do not reach moduleList and the list itself cannot be changed.
        List<DownloadModDesc> mL = new ArrayList<DownloadModDesc>();
        for (DownloadModDesc md : mods) {
            mL.add(md);
        }
        moduleList = Collections.unmodifiableList(mL);

        volumePanel = VolumePanel.createVolumeControl("Main", player.getVolumeControl());
    }


    JPanel getVolumePanel()
    {
        return volumePanel;
    }


    /**
     * The world's frame loop is started through GameConfig before playback begins.
     */
    public void startWorld(long framesPerSecond)
    {
        super.startWorld(framesPerSecond);

        player.play();
    }


    public void setupWorld()
    {
        /*
         * This is the state-machine actor.  Some of the attributes it holds are
         * the SelectGameActionGenerator and the EndGameAction, as well as detection
         * for the current global state.  These are important for maintaining state
         * throughout the game.
         */
        player.set_loop(true);

        // The lowest possible z order keeps this white full-screen fill behind every other actor.
        // It is the only actor given NEXT_STATE, which RemoveAllButStateAction, linkNextPatterns
        // and StartGameAction rely on to tell it apart from the others.
        Actor state = new Actor();
        state.setZOrder(Integer.MIN_VALUE);
        state.setRenderer(new RenderPieceRenderer<RectangleRenderer>(
                                   new RectangleRenderer(Color.WHITE, SCREEN_SIZE.getSize())));		// fill the entire screen
        state.setAttribute(NEXT_STATE);

        // the action that the state machine will defer loading or starting a game, where it then will
        // await for the command to END_GAME_ACTION.
        SelectGameActionGenerator selectGameAction = new SelectGameActionGenerator(player, moduleList);
        // The same instance is queued again by EndGameActionGenerator and by SelectModuleAction
        // when a load fails, so it must be reusable; addActions builds new actors each time it
        // runs.
        state.setAttribute(SELECT_GAME_ACTION, selectGameAction);

        // the action that the state machine will defer an end game to.
        Action endGameAction = new EndGameActionGenerator(player, selectGameAction);
        state.setAttribute(END_GAME_ACTION, endGameAction);

        // kick the state machine off by having it start the SelectGameActionGenerator
        state.addAction(selectGameAction);

        // when the point comes in which the end-game occurs, this is the actor lurking, ready for action.
        getWorld().addActor(state);
    }


    /**
     * The shared loader is stopped first, then the world is stopped by GameConfig.
     */
    public void stopWorld()
    {
        loadThreadManager.stop();
        super.stopWorld();
    }



    /*
     * パターン選択ボックスの背景を描画するレンダラ
     */
    static class PatternBoxBackgroundRenderer extends RectangleRenderer
    {
        /**
         * The box actor. render checks SELECTED on it every frame, so a change of selection
         * appears without rebuilding the renderer.
         */
        final Actor actor;
        /**
         * Colour of the 5-pixel stripe across the top of the interior, chosen once in the
         * constructor from the pattern's successors: red when there are none or the only successor
         * is the pattern itself, orange for a single other successor, and green for two or more.
         * Every branch assigns it, so it is never null.
         */
        final Color decorator;

        /**
         * The actor must already hold a PatternState under PATTERN; if it does not, the cast
         * yields null and the nextPatterns call throws a NullPointerException.
         */
        PatternBoxBackgroundRenderer(Actor a)
        {
            this.actor = a;
            //パターンボックスを配置するActorに対して必ずセットしとく
            //セットする Attribute は パターンの状態を示す PatternState
            PatternState pattern = (PatternState)a.getAttribute(PATTERN);
            Set<PatternState> nextPatterns = pattern.nextPatterns();
            if (nextPatterns.isEmpty()) {
                //パターンの終端位置
                decorator = Color.RED;
            }
            else if (nextPatterns.size() == 1) {
                // A single successor that equals the pattern itself means the pattern can only
                // repeat, so it is marked like a dead end.
                if (nextPatterns.contains(pattern)) {
                    //パターンの終端位置, 無限ループ
                    decorator = Color.RED;
                }
                else {
                    //パターンの終端位置でない
                    decorator = Color.ORANGE;
                }
            }
            else {
                //分岐点
                decorator = Color.GREEN;
            }
        }


        /**
         * Paints three layers in order: the full bounds in the renderer's own colour, which become
         * the border; the interior inset by BOX_BORDER; then the stripe. For bounds at (10, 20)
         * sized 40 by 30, the interior is (12, 22) sized 36 by 26 and the stripe is (12, 22) sized
         * 36 by 5.
         */
        public void render(Point2D p, Graphics2D g)
        {
            Color inner = Color.WHITE;
            if (actor.hasAttribute(SELECTED)) {
                //選択されたボックスの背景色はグレイ
                inner = Color.LIGHT_GRAY;
            }

            // the bounds will include the border
            Rectangle boundary = super.createShape(p.getX(), p.getY()).getBounds();

            // fill the border and then just a slight amount inside to represent a border
            g.setColor(getColor());
            g.fill(boundary);

            // inner
            g.setColor(inner);
            g.fillRect(boundary.x + BOX_BORDER, boundary.y + BOX_BORDER,
                        boundary.width - 2 * BOX_BORDER, boundary.height - 2 * BOX_BORDER);

            // are we a nexus?
            if (decorator != null) {
                g.setColor(decorator);
                g.fillRect(boundary.x + BOX_BORDER, boundary.y + BOX_BORDER,
                            boundary.width - 2 * BOX_BORDER, 5);
            }
        }
    }


    /*
     * パターンボックス用のレンダラのセッタ
     */
    static void setPatternBoxRenderer(Actor a, OTFModule module)
    {
        // The label is the pattern index in lower-case hex, padded to at least two digits: index
        // 10 gives "a" and then "0a", while index 300 gives "12c" with no padding.
        PatternState ps = (PatternState)a.getAttribute(PATTERN);

        //パターン名の取得(16進2桁以上で表記)
        String name = Integer.toHexString(ps.index);
        while (name.length() < 2) {
            name = '0' + name;
        }

        //パターン名のレンダラを使用
        LabelRenderer label =
            new LabelRenderer(new Font("Dialog", Font.PLAIN, 16), Color.BLACK, name);

        // The background renderer reads PATTERN in its constructor, so the attribute must be set
        // before this call; the remaining numbers and colours are passed to ButtonRenderer as they
        // stand.
        ButtonRenderer<PatternBoxBackgroundRenderer, LabelRenderer> buttonR =
            new ButtonRenderer<PatternBoxBackgroundRenderer, LabelRenderer>(
                new PatternBoxBackgroundRenderer(a),
                label, 8, 8, Color.BLUE, Color.RED, Color.BLACK, Color.BLACK
            );

        //ボタン状のレンダラをセット
        a.setRenderer(new CenteredPieceRenderer<ButtonRenderer<PatternBoxBackgroundRenderer, LabelRenderer>>(buttonR));

        // The actor must already be in a world, because the next statement reaches the mouse
        // mapper through getWorld. linkNextPatterns also adds a separate click listener, and both
        // routes end in selectPatternBox.
        buttonR.register(a);

        //ボタンに対するクリックイベントのリスナセッタ
        a.getWorld().getInputRegistry().getMouseMapper().addMouseButtonListener(a, new PatternBoxClick(module));
    }




    // the current pattern is rendered differently
    static final Color CURRENT_BG_COLOR = new Color(64,255,64);	// bright green
    static final Color CURRENT_FG_COLOR = new Color(255, 0, 255);	// really bright magenta
    static final Color CURRENT_BORDER_COLOR = Color.BLACK;

    /**
     * Colour of the line drawn from the current box to the selected candidate.
     */
    static final Color CONNECT_LINE_COLOR = Color.DARK_GRAY;

    /**
     * Corner arc sizes for the rounded selection buttons and the end-song button.
     */
    static final double BUTTON_ARC_WIDTH = 8;
    static final double BUTTON_ARC_HEIGHT = 8;

    /**
     * Top inset of the up scroll button; it is also the limit ScrollUpButtonAction checks against
     * the first list button.
     */
    static final int BUTTON_SEPARATION = 8;
    static final int BUTTON_HEIGHT = 32;
    /**
     * Horizontal distance from the screen edge: the current box sits at x = BOX_POS and the
     * candidate boxes at width minus BOX_POS, and the column headers are centred on these two
     * positions.
     */
    static final int BOX_POS = 80;


    /*
     * The current pattern box.  Note that it draws a line
     * to the currently selected box.
     */
    static class CurrentPatternBoxBackgroundRenderer extends PatternBoxBackgroundRenderer
    {
        CurrentPatternBoxBackgroundRenderer(Actor a)
        {
            super(a);
        }


        /**
         * The connector is drawn first so the box paints over its start. It runs from the box
         * centre (origin plus half the bounds) to the position of the first SELECTED actor found
         * in world order. The interior always uses CURRENT_BG_COLOR, whatever the selection state.
         */
        public void render(Point2D p, Graphics2D g)
        {
            // the bounds will include the border
            Rectangle boundary = super.createShape(p.getX(), p.getY()).getBounds();

            // find the selected box
            World w = actor.getWorld();
            Actor selected = null;
            // Scans every actor on every frame; the break keeps the first match.
            for (Actor act : w.getActors()) {
                if (act.hasAttribute(SELECTED)) {
                    selected = act;
                    break;
                }
            }
            if (selected != null) {
                // DRAW LINE!
                g.setColor(CONNECT_LINE_COLOR);
                g.drawLine((int) (p.getX() + boundary.width / 2),
                            (int) (p.getY() + boundary.height / 2),
                            (int)selected.getPosition().getX(),
                            (int)selected.getPosition().getY());
            }

            // fill the border and then just a slight amount inside to represent a border
            g.setColor(getColor());
            g.fill(boundary);

            // inner
            g.setColor(CURRENT_BG_COLOR);
            g.fillRect(boundary.x + BOX_BORDER, boundary.y + BOX_BORDER,
                        boundary.width - 2 * BOX_BORDER, boundary.height - 2 * BOX_BORDER);

            // are we a nexus?
            if (decorator != null) {
                g.setColor(decorator);
                g.fillRect(boundary.x + BOX_BORDER, boundary.y + BOX_BORDER,
                            boundary.width - 2 * BOX_BORDER, 5);
            }
        }
    }


    /**
     * Uses BorderedLabelRenderer instead of ButtonRenderer and registers no listener, so the
     * current box does not react to clicks; linkNextPatterns also removes its click listener.
     */
    static void setCurrentPatternBoxRenderer(Actor a)
    {
        PatternState ps = (PatternState)a.getAttribute(PATTERN);

        // 2 digits in hex
        String name = Integer.toHexString(ps.index);
        while (name.length() < 2) {
            name = '0' + name;
        }
        LabelRenderer label = new LabelRenderer(new Font("Dialog", Font.PLAIN, 16), Color.BLACK, name);

        // label next to top - centered
        BorderedLabelRenderer<CurrentPatternBoxBackgroundRenderer, LabelRenderer> borderedR =
            new BorderedLabelRenderer<CurrentPatternBoxBackgroundRenderer, LabelRenderer>(
                                new CurrentPatternBoxBackgroundRenderer(a),
                                label, 8, 8);
        a.setRenderer(new CenteredPieceRenderer<BorderedLabelRenderer<CurrentPatternBoxBackgroundRenderer, LabelRenderer>>(borderedR));
    }


    /**
     * Renderer for boxes that are leaving the screen: a dark grey interior, with the successor
     * stripe still shown.
     */
    static class OldPatternBoxBackgroundRenderer extends PatternBoxBackgroundRenderer
    {
        OldPatternBoxBackgroundRenderer(Actor a)
        {
            super(a);
        }


        public void render(Point2D p, Graphics2D g)
        {
            // the bounds will include the border
            Rectangle boundary = super.createShape(p.getX(), p.getY()).getBounds();

            // fill the border and then just a slight amount inside to represent a border
            g.setColor(getColor());
            g.fill(boundary);

            // inner
            g.setColor(Color.DARK_GRAY);
            g.fillRect(boundary.x + BOX_BORDER, boundary.y + BOX_BORDER,
                        boundary.width - 2 * BOX_BORDER, boundary.height - 2 * BOX_BORDER);

            // are we a nexus?
            if (decorator != null) {
                g.setColor(decorator);
                g.fillRect(boundary.x + BOX_BORDER, boundary.y + BOX_BORDER,
                            boundary.width - 2 * BOX_BORDER, 5);
            }
        }
    }


    /**
     * sets the renderer for a pattern box that is no longer in play.
     */
    static void setOldPatternBoxRenderer(Actor a)
    {
        // Builds the same padded hex label as the other box renderers, so a box keeps its name
        // while it is restyled.
        PatternState ps = (PatternState)a.getAttribute(PATTERN);

        // 2 digits in hex
        String name = Integer.toHexString(ps.index);
        while (name.length() < 2) {
            name = '0' + name;
        }
        LabelRenderer label = new LabelRenderer(new Font("Dialog", Font.PLAIN, 16), Color.BLACK, name);

        // label next to top - centered
        BorderedLabelRenderer<OldPatternBoxBackgroundRenderer, LabelRenderer> borderedR =
            new BorderedLabelRenderer<OldPatternBoxBackgroundRenderer, LabelRenderer>(
                                new OldPatternBoxBackgroundRenderer(a),
                                label, 8, 8);
        a.setRenderer(new CenteredPieceRenderer<BorderedLabelRenderer<OldPatternBoxBackgroundRenderer, LabelRenderer>>(borderedR));
    }

    /**
     * simply contains the big headers for the different pattern links.
     */
    static class ColumnRenderer implements ActorRenderer
    {
        /**
         * Header for the current-pattern column, centred on BOX_POS.
         */
        private final LabelRenderer left =
            new LabelRenderer(new Font("Dialog", Font.BOLD, 12), Color.BLACK, "Currently Playing");
        private final LabelRenderer right =
            new LabelRenderer(new Font("Dialog", Font.BOLD, 12), Color.BLACK, "Select Next To Play");

        /**
         * Computed once from the raw label bounds. With BOX_POS 80 and a left label 100 wide and
         * 14 high, leftP is (30, 17); rightP is placed the same way around width minus BOX_POS.
         */
        private final Point leftP;
        private final Point rightP;

        ColumnRenderer()
        {
            Rectangle leftB = left.getRawBounds().getBounds();
            Rectangle rightB = right.getRawBounds().getBounds();
            this.leftP =
                new Point(BOX_POS - leftB.width / 2, 10 + leftB.height / 2);
            this.rightP =
                new Point(SCREEN_SIZE.width - BOX_POS - rightB.width / 2, 10 + rightB.height / 2);
        }


        /**
         * A hit counts only on one of the two labels, not in the gap between them.
         */
        public boolean containsPoint(Actor a, Point2D p)
        {
            return left.getBounds(leftP).contains(p) ||
                 right.getBounds(rightP).contains(p);
        }


        /**
         * Returns one rectangle from the left label's x to the right label's right edge, at the
         * left label's y and the taller of the two heights. With the left label at x 30 and width
         * 100, and the right label at x 400 and width 130, the width is 400 - 30 + 130 = 500.
         */
        public Rectangle getVisibleArea(Actor a)
        {
            Rectangle leftR = left.getBounds(leftP).getBounds();
            Rectangle rightR = right.getBounds(rightP).getBounds();
            leftR.width = rightR.x - leftR.x + rightR.width;
            if (leftR.height < rightR.height) leftR.height = rightR.height;
            return leftR;
        }


        /**
         * The actor's position is ignored, so the headers are always drawn at the same fixed
         * screen points.
         */
        public void render(Actor a, Graphics2D g)
        {
            left.render(leftP, g);
            right.render(rightP, g);
        }
    }



    /**
     * A fixed 20 by 35 arrow with a bar: the size setters ignore their arguments and the getters
     * always return 20 and 35.
     */
    static class ScrollButtonRenderer implements PieceRenderer, SettableColor, SettableSize
    {
        private Color color;
        private final double direction;
        private final boolean outline;

        ScrollButtonRenderer(Color c, double direction, boolean outline)
        {
            this.color = c;
            // Only the sign is kept. A negative value draws an up arrow with the bar below it;
            // zero and positive values take the else branch and draw a down arrow with the bar
            // above it.
            this.direction = Math.signum(direction);
            this.outline = outline;
        }


        /**
         * The point is the top-left corner, not the centre.
         */
        public Rectangle getBounds(Point2D p)
        {
            return new Rectangle((int)p.getX(), (int)p.getY(), 20, 35);
        }


        public Rectangle getRawBounds()
        {
            return new Rectangle(0, 0, 20, 35);
        }


        /**
         * For p at (0, 0) and a negative direction, the bar is (0, 20) sized 20 by 5 and the
         * triangle is (0, 15), (20, 15), (10, 0), pointing up. For a positive direction, the bar
         * is (0, 0) and the triangle is (0, 10), (20, 10), (10, 25), pointing down.
         */
        public void render(Point2D p, Graphics2D g)
        {
            // width of 20, height of 35
            int x = (int)p.getX();
            int y = (int)p.getY();
            int[] polyX = new int[] {x, x + 20, x + 10};
            Rectangle rect;
            int[] polyY;
            if (direction < 0) {
                rect = new Rectangle(x, y + 35 - 5 - 10, 20, 5);
                polyY = new int[] {y + 35 - 20, y + 35 - 20, y};
            }
            else {
                rect = new Rectangle(x, y, 20, 5);
                polyY = new int[] {y + 10, y + 10, y + 35 - 10};
            }

            // arrow
            Polygon poly = new Polygon(polyX, polyY, 3);
            g.setColor(getColor());
            // The scroll buttons use an outlined copy for the foreground layer and a filled copy
            // for the background layer.
            if (outline) {
                g.draw(rect);
                g.draw(poly);
            }
            else {
                g.fill(rect);
                g.fill(poly);
            }
        }


        public Color getColor()
        {
            return color;
        }


        public void setColor(Color c)
        {
            this.color = c;
        }


        public int getHeight()
        {
            return 35;
        }


        /**
         * Ignored; the height stays 35.
         */
        public void setHeight(int height)
        {
        }


        public int getWidth()
        {
            return 20;
        }


        /**
         * Ignored; the width stays 20.
         */
        public void setWidth(int width)
        {
        }
    }


    /**
     * A progress bar that DownloadModuleAction passes to the loader as its LoadProgressListener.
     * It is drawn at the actor's position with a 6-pixel margin, and once an error has been
     * recorded it shows only the error text.
     */
    static class DownloadRenderer implements ActorRenderer, LoadProgressListener
    {
        final Dimension size;
        private Collection<LoadableFile> files;
        private String errText;
        /**
         * Sum of getSize over the files passed to setLoadableFiles; while it is zero, no progress
         * is drawn.
         */
        private int totalSize = 0;
        /**
         * Running total of the counts reported by downloadAdvanced; it is never reset, so it keeps
         * counting across calls to setLoadableFiles.
         */
        private int soFar = 0;

        DownloadRenderer(Dimension size)
        {
            this.size = size;
        }


        public boolean containsPoint(Actor a, Point2D p)
        {
            return getVisibleArea(a).contains(p);
        }


        public Rectangle getVisibleArea(Actor a)
        {
            return new Rectangle((int)(a.getPosition().getX()), (int)(a.getPosition().getY()),
                                size.width, size.height);
        }


        /**
         * With an error, the message is drawn at screen origin (0, 0) rather than at the actor,
         * and the bar is skipped. Otherwise a translucent rounded background is drawn, then the
         * filled part of the bar, then the unfilled part.
         */
        public void render(Actor a, Graphics2D g)
        {
            if (errText != null) {
                // an error occurred during the download
                LabelRenderer lr = new LabelRenderer(new Font("dialog", Font.BOLD, 16), Color.ORANGE, errText);
                lr.render(new Point2D.Float(0, 0), g);
                return;
            }

            // the default render
            RoundRectangleRenderer rrr = new RoundRectangleRenderer(
                                                        new Color(64, 0, 0, 128),
                                                        size.width, size.height,
                                                        6, 6);
            rrr.render(a.getPosition(), g);

            // how much has been downloaded so far?
            int barWidth = size.width - 12;
            int completeWidth = 0;
            if (totalSize > 0) {
                // Multiplying before dividing keeps the integer result from collapsing to zero:
                // 300 bytes of 1200 gives 100 * 300 / 1200 = 25 pixels, where 300 / 1200 would
                // first give 0.
                completeWidth = (barWidth) * soFar / totalSize;
            }

            if (completeWidth > 0) {
                // draw COMPLETE
                g.setColor(new Color(255, 0, 0, 128));
                g.fillRect((int)a.getPosition().getX() + 6, (int)a.getPosition().getY() + 6,
                            completeWidth, size.height - 12);
            }
            // The unfilled part starts where the filled part ends, so the two together span
            // barWidth.
            if (completeWidth < barWidth) {
                // draw NOT YET
                g.setColor(new Color(0, 0, 0, 128));
                g.fillRect((int)a.getPosition().getX() + 6 + completeWidth, (int)a.getPosition().getY() + 6,
                            barWidth - completeWidth, size.height - 12);
            }
        }


        public void downloadAdvanced(LoadableFile file, int count)
        {
            soFar += count;
        }


        /**
         * Only the latest message is kept; from then on render draws the text instead of the bar.
         */
        public void errorInDownload(LoadableFile file, Exception e)
        {
            e.printStackTrace();
            errText = e.getMessage();
        }


        public void fileCompleted(LoadableFile file)
        {
        }


        /**
         * Recomputes the total from scratch on each call, but soFar keeps its value.
         */
        public void setLoadableFiles(Collection<LoadableFile> files)
        {
            this.files = files;
            int total = 0;
            for (LoadableFile lf : files) {
                total += lf.getSize();
            }
            totalSize = total;
        }
    }


    /*
     * パターンボックスをクリックされた時の処理
     */
    static class PatternBoxClick implements MouseAction
    {
        final OTFModule module;

        PatternBoxClick(OTFModule module)
        {
            this.module = module;
        }


        /**
         * Clicking a candidate box selects it and queues its pattern through selectPatternBox.
         */
        public void perform(Actor a, MouseEvent event)
        {
            selectPatternBox(a, module);
        }
    }


    /*
     * パターンボックスを選択する
     */
    static void selectPatternBox(Actor box, OTFModule module)
    {
        // The pattern is queued only when PATTERN holds a PatternState, but the selection flags
        // move in every case.
        Object o = box.getAttribute(PATTERN);
        if (o != null && o instanceof PatternState) {
            PatternState ps = (PatternState)o;
            module.clearAndQueue(ps.index);
        }
        World w = box.getWorld();
        // Clearing SELECTED from every actor before setting it on the box leaves at most one
        // selected actor, which CurrentPatternBoxBackgroundRenderer and PatternStateChange look
        // for.
        for (Actor actor : w.getActors()) {
            actor.removeAttribute(SELECTED);
        }
        box.setAttribute(SELECTED);
    }


    /*
     * 音量変更
     */
    static class VolumeShift implements Action
    {
        private final VolumeControl vc;
        private final int velocity;
        private final int target;

        /**
         * A zero velocity is rejected because perform could then never move the volume toward the
         * target.
         */
        VolumeShift(VolumeControl vc, int velocity, int target)
        {
            if (velocity == 0) {
                throw new IllegalArgumentException("cannot have a zero velocity");
            }
            this.vc = vc;
            this.velocity = velocity;
            this.target = target;
        }


        /**
         * Each call adds velocity to the current volume and returns true until the target would be
         * passed; it then sets the target and returns false to finish. From volume 3 with velocity
         * -1 and target 0, the calls set 2, 1 and 0 and return true, and the fourth call clamps to
         * 0 and returns false. A volume already past the target jumps straight to it.
         */
        public boolean perform(Actor a)
        {
            boolean ret = true;
            int newVol = vc.getVolume() + velocity;
            if (velocity < 0 && newVol < target) {
                newVol = target;  // fade out
                ret = false;
            }
            else if (velocity > 0 && newVol > target) {
                newVol = target;  // fade in
                ret = false;
            }
            vc.setVolume(newVol);

            return ret;
        }
    }


    static class AddFrontPanelAction implements Action
    {
        final FadeAction fader;

        AddFrontPanelAction(FadeAction fader)
        {
            this.fader = fader;
        }


        /**
         * Adds a full-screen red panel at z order 1000000, whose colour is mixed through the
         * fader, and finishes in one step. The fader itself is run by EndGameActionGenerator; the
         * panel stays until the selection generator's RemoveAllButStateAction removes it.
         */
        public boolean perform(Actor a)
        {
            Actor newBack = new Actor();
            newBack.getPosition().setLocation(0, 0);
            newBack.setZOrder(1000000);
            newBack.setRenderer(new RenderPieceRenderer<ColorMixerRenderer<RectangleRenderer>>(
                                     new ColorMixerRenderer<RectangleRenderer>(fader,
                                          new RectangleRenderer(Color.RED, SCREEN_SIZE.getSize()),
                                          Color.RED)));
            a.getWorld().addActor(newBack);
            return false;
        }
    }


    static class AddAttributeAction implements Action
    {
        final String attr;

        AddAttributeAction(String attr)
        {
            this.attr = attr;
        }

        /**
         * Sets a flag attribute on the performing actor and finishes in one step.
         */
        public boolean perform(Actor a)
        {
            a.setAttribute(attr);
            return false;
        }
    }


    static class SetZOrderAction implements Action
    {
        final int newZOrder;

        SetZOrderAction(int zo)
        {
            this.newZOrder = zo;
        }

        /**
         * Changes the performing actor's z order and finishes in one step.
         */
        public boolean perform(Actor a)
        {
            a.setZOrder(newZOrder);
            return false;
        }
    }

    abstract static class ScrollButtonsAction implements Action
    {
        private final List<Actor> buttons;
        /**
         * Positive values move the buttons down the screen (y grows), negative values move them
         * up; 40 matches the row spacing of the selection list.
         */
        private final double distance;
        private final Actor checked;

        ScrollButtonsAction(List<Actor> buttons, double distance, Actor checked)
        {
            this.buttons = buttons;
            this.distance = distance;
            this.checked = checked;
        }

        /**
         * If the checked actor is not yet at its limit, one MultipleAllActions is queued on the
         * performing actor that moves every button by distance. Each move is wrapped in a
         * TriggerAction so that it acts on the button rather than on the performer. Targets are
         * taken from the buttons' current positions, so a click made during a move aims from the
         * positions reached mid-way.
         */
        public boolean perform(Actor a)
        {
            if (isAtEnd(checked)) {
                // done
            }
            else {
                // trigger each action
                List<Action> actions = new ArrayList<Action>();
                for (Actor act : buttons) {
                    // neat reuse here ...
                    Point2D endPoint = new Point2D.Double(
                                                act.getPosition().getX(),
                                                act.getPosition().getY() + distance);
                    actions.add(new TriggerAction(new AcceleratorMovementAction(
                                                   0.2, 0.2, 0, 0, 4,
                                                   endPoint),
                                                act));
                }

                // perform all actions simultaneously
                a.addAction(new MultipleAllActions(actions.toArray(new Action[actions.size()])));
            }
            return false;
        }

        abstract boolean isAtEnd(Actor endActor);
    }

    static class ScrollUpButtonAction extends ScrollButtonsAction
    {
        ScrollUpButtonAction(List<Actor> buttons, Actor checked)
        {
            super(buttons, 40.0, checked);
        }

        /**
         * The up button shifts the list down by 40 and stops once the first button's y exceeds
         * BUTTON_SEPARATION. With the first button at its initial y of 24, nothing moves; after
         * one downward scroll it sits at -16 and can move back.
         */
        boolean isAtEnd(Actor endActor)
        {
            return (endActor.getPosition().getY() > BUTTON_SEPARATION);
        }
    }

    static class ScrollDownButtonAction extends ScrollButtonsAction
    {
        ScrollDownButtonAction(List<Actor> buttons, Actor checked)
        {
            super(buttons, -40.0, checked);
        }

        /**
         * The down button shifts the list up by 40 while the last button is at or below the screen
         * height, and stops once its y falls below the height.
         */
        boolean isAtEnd(Actor endActor)
        {
            return (endActor.getPosition().getY() < SCREEN_SIZE.height);
        }
    }

    static class DownloadModuleAction implements Action
    {
        final DownloadModDesc file;
        final LoadThreadManager ltm;
        final LoadProgressListener listener;

        DownloadModuleAction(DownloadModDesc file, LoadThreadManager ltm,
                                                    LoadProgressListener listener)
        {
            this.file = file;
            this.ltm = ltm;
            this.listener = listener;
        }

        /**
         * Starts the load with the shared manager and the progress listener, then finishes at
         * once; completion is watched by CheckFileLoadedAction.
         */
        public boolean perform(Actor a)
        {
            file.startLoadFile(ltm, listener);
            return false;
        }
    }

    static class CheckFileLoadedAction implements Action
    {
        final LoadableFile file;

        CheckFileLoadedAction(LoadableFile file)
        {
            this.file = file;
        }


        /**
         * Returns true while the file is incomplete, so the action stays active until loading
         * finishes.
         */
        public boolean perform(Actor a)
        {
            return !file.isComplete();
        }
    }

    /*
     * 曲の選択
     */
    static class SelectModuleAction implements Action
    {
        final Player player;
        final ModDesc moduleDesc;

        SelectModuleAction(Player player, ModDesc moduleDesc)
        {
            this.player = player;
            this.moduleDesc = moduleDesc;
        }


        /**
         * Loads the module, installs it in the player, queues patterns and attaches the dequeue
         * listener, then queues StartGameAction and the column headers. This runs on the state
         * actor through a TriggerAction, so both the start action and the fallback on a failed
         * load go to that actor. It always returns false.
         */
        public boolean perform(Actor a)
        {
            OTFModule mod;
            try {
                mod = moduleDesc.loadModule();

                // since this is a new song, some of the functionality of the
                // game must be reset.
                mod.setParentMode(true);

                // Handed to the player while parent mode is on; the mode is switched off only
                // after the loop flag and the volume are set.
                player.set_module(mod);
                player.set_loop(true);
                // Full volume is restored here because EndGameActionGenerator fades the volume
                // down to MIN before returning to selection.
                player.getVolumeControl().setVolume(VolumeControl.MAX);
                mod.setParentMode(false);       // now back to queuing only

                PatternStateMachine psm = new PatternStateMachine(mod.getParent());

                // queue all patterns
                for (Pattern p : psm.getOriginalOrder()) {
                    mod.queuePattern(psm.getPatternState(p).index);
                }

                // insert down to the initial state
                mod.queuePattern(psm.getStartPatternState().index);

                // come back when we change patterns
                mod.addPatternDequeuedListener(new PatternStateChange(a.getWorld()));

                // Queued on the performing actor, which here is the state actor.
                Action startAction = new StartGameAction(player, mod, psm);
                a.addAction(startAction);

                // Kind of naive here, but this is where the column labels are set.
                // always on top, you know
                Actor columnLabels = new Actor();
                columnLabels.setRenderer(new ColumnRenderer());
                // With the state actor at Integer.MIN_VALUE, the headers get Integer.MIN_VALUE +
                // 1, just above the white backdrop.
                columnLabels.setZOrder(a.getZOrder() + 1);
                a.getWorld().addActor(columnLabels);
            }
            catch (InvalidFileFormatException e) {
                // back to the selection
                a.addAction((Action)a.getAttribute(SELECT_GAME_ACTION));
                e.printStackTrace();
            }
            catch (IOException e) {
                // back to the selection
                a.addAction((Action)a.getAttribute(SELECT_GAME_ACTION));
                e.printStackTrace();
            }
            return false;
        }
    }


    /*
     * NEXT_STATEアトリビュートを持つアクター以外のすべてのActorを除去する
     */
    static class RemoveAllButStateAction implements Action
    {
        private final Player player;
        private final Actor other;

        RemoveAllButStateAction(Player player, Actor other)
        {
            this.player = player;
            this.other = other;
        }


        /**
         * Stops the player, then removes every actor that lacks NEXT_STATE, except other. With
         * other null, only the state actor survives; the selection click passes the clicked button
         * so that it can finish its blink and move.
         */
        public boolean perform(Actor a)
        {
            // make sure we quit playing music
            player.stop();

            // remove all actors unless they are the state machine holder
            World w = a.getWorld();
            for (Actor act : w.getActors()) {
                if (!(act.hasAttribute(NEXT_STATE)) &&
                    act != other) {
                    w.removeActor(act);
                }
            }

            return false;
        }
    }


    static class SetColorMixerProxyAction implements Action
    {
        private final ColorMixerProxy cmproxy;
        private final ColorMixer nextColorMixer;

        SetColorMixerProxyAction(ColorMixerProxy cmproxy, ColorMixer nextColorMixer)
        {
            this.cmproxy = cmproxy;
            this.nextColorMixer = nextColorMixer;
        }


        /**
         * Swaps the mixer behind a proxy; the selection buttons use this to switch from the shared
         * fade to their own blink.
         */
        public boolean perform(Actor a)
        {
            cmproxy.setProxy(nextColorMixer);
            return false;
        }
    }


    static class RegisterButtonAction implements Action
    {
        private final Actor button;
        private final ButtonRenderer<?, ?> renderer;
        private final MouseAction press;

        RegisterButtonAction(Actor button, ButtonRenderer<?, ?> renderer, MouseAction press)
        {
            this.button = button;
            this.renderer = renderer;
            this.press = press;
        }


        /**
         * Uses the performer's world to reach the mouse mapper, so the performing actor must be in
         * a world, while the listener is attached to the button.
         */
        public boolean perform(Actor a)
        {
            // make it so that the button can act if pressed
            renderer.register(button);

            // the press must occur as well
            a.getWorld().getInputRegistry().getMouseMapper().addMouseButtonListener(button, press);
            return false;
        }
    }


    /**
     * Reacting to pattern changes is what this is most useful for.
     */
    static class PatternStateChange implements PatternDequeuedListener
    {
        private final World world;

        PatternStateChange(World w)
        {
            this.world = w;
        }


        /**
         * Queues END_GAME_ACTION on the first actor that holds it and returns; if no such actor
         * exists, it throws IllegalStateException.
         */
        public void noPatternAvailable(OTFModule module)
        {
            // there are no more patterns to queue???  Look for the actor that
            // right now is the end, and trigger.
            for (Actor a : world.getActors()) {
                if (a.hasAttribute(END_GAME_ACTION)) {
                    a.addAction((Action)a.getAttribute(END_GAME_ACTION));
                    return;
                }
            }
            throw new IllegalStateException("Could not find " + END_GAME_ACTION);
        }


        /**
         * The loop has no break, so the last SELECTED actor in world order wins; with no selected
         * actor nothing is linked and the boxes stay as they are. The selected box keeps its flag
         * when it becomes primary, so until a new candidate is clicked the next dequeue links from
         * the same box again.
         */
        public void patternDequeued(OTFModule module, Pattern p)
        {
            // the world will give us all the info we need
            Actor selected = null;
            for (Actor act : world.getActors()) {
                if (act.hasAttribute(SELECTED)) {
                    selected = act;
                }
            }
            if (selected != null) {
                linkNextPatterns(selected, module);
            }
        }
    }


    /*
     * Action を Action として生成させるためのサブクラス
     */
    static abstract class ActionGenerator implements Action
    {
        /**
         * Queues the generated actions and finishes after one call, so the generator can be queued
         * again later.
         */
        public boolean perform(Actor a)
        {
            // only generating is held in here
            addActions(a);
            return false;	// one shot only
        }


        abstract void addActions(Actor a);
    }


    static class AddActorAction implements Action
    {
        private final Actor actor;

        AddActorAction(Actor a)
        {
            this.actor = a;
        }


        /**
         * Adds the stored actor to the performer's world in one step; the selection screen uses it
         * to show the download bar only after a click.
         */
        public boolean perform(Actor a)
        {
            a.getWorld().addActor(actor);
            return false;
        }
    }


    static class AddEverythingAction extends ActionGenerator
    {
        private final List<Action> actions;
        private final List<Actor> actors;

        AddEverythingAction(List<Action> actions, List<Actor> actors)
        {
            if (actions == null || actors == null) {
                throw new IllegalArgumentException("null");
            }
            this.actions = actions;
            this.actors = actors;
        }


        /**
         * The actions are queued on the performing actor first, and the actors are then added to
         * its world.
         */
        void addActions(Actor a)
        {
            World w = a.getWorld();
            for (Action act : actions) {
                a.addAction(act);
            }
            for (Actor act : actors) {
                w.addActor(act);
            }
        }
    }


    static class TriggerAction implements Action
    {
        private final Action act;
        private final Actor other;

        TriggerAction(Action act, Actor other)
        {
            this.act = act;
            this.other = other;
        }


        /**
         * Runs the wrapped action against other and returns its result, so the trigger stays
         * active exactly as long as the wrapped action does.
         */
        public boolean perform(Actor a)
        {
            return act.perform(other);
        }
    }




    static class RemoveMouseListenersAction implements Action
    {
        private final List<Actor> actors;

        RemoveMouseListenersAction(List<Actor> actors)
        {
            this.actors = actors;
        }


        /**
         * Clears the mouse mapper's entries for each listed actor; the selection screen passes the
         * whole button list so that no second module can be clicked.
         */
        public boolean perform(Actor a)
        {
            MouseMapper mapper = a.getWorld().getInputRegistry().getMouseMapper();
            for (Actor act : actors) {
                mapper.cleanup(act);
            }
            return false;
        }
    }


    /**
     * the action generator which shows the game selection screen.
     * This will be the most intensely long function, because it really lets
     * the screen transition 
     */
    static class SelectGameActionGenerator extends ActionGenerator
    {
        private final Player player;
        private final List<DownloadModDesc> moduleList;

        SelectGameActionGenerator(Player player, List<DownloadModDesc> moduleList)
        {
            this.player = player;
            this.moduleList = moduleList;
        }


        /**
         * First queues removal of everything except the state actor, then builds a red backdrop, a
         * download bar and one button per module, each with its click sequence. Scroll buttons are
         * added when the list is taller than the screen. All of it is finally queued through a
         * single AddEverythingAction on the state actor.
         */
        void addActions(Actor a)
        {
            // camouflage all of this by putting up an action for a backdrop
            a.addAction(new RemoveAllButStateAction(player, null));

            // Goes from 1.0 to 0.0 in steps of 1/120, so 120 steps. The backdrop and every button
            // mix through it by default, so once it runs after a click they all fade together.
            FadeAction fadeOutSelection = new FadeAction(1.0f, 0.0f, -1/120f);

            // should have all these actors shown up front
            List<Actor> nextActors = new ArrayList<Actor>();
            List<Action> nextActions = new ArrayList<Action>();

            // At z order 1000000 this backdrop is above the game screen, and the buttons are
            // stacked just above it.
            Actor newBack = new Actor();
            newBack.getPosition().setLocation(0, 0);
            newBack.setZOrder(1000000);
            newBack.setRenderer(new RenderPieceRenderer<ColorMixerRenderer<RectangleRenderer>>(
                                     new ColorMixerRenderer<RectangleRenderer>(fadeOutSelection,
                                          new RectangleRenderer(Color.RED, SCREEN_SIZE.getSize()),
                                          Color.RED)));
            nextActors.add(newBack);

            // what happens when you click on a download?
            DownloadRenderer downloadRenderer = new DownloadRenderer(new Dimension(112, 40));
            Actor downloadBar = new Actor();
            // Centred for the 112-wide bar: half the screen width minus 56, so 244 on a 600-wide
            // screen.
            downloadBar.getPosition().setLocation(SCREEN_SIZE.width / 2 - 50 - 6, 20);
            downloadBar.setZOrder(500000);
            downloadBar.setRenderer(downloadRenderer);

            // now, for each module...
            List<Actor> buttonActors = new ArrayList<Actor>();
            // Button i sits at y = 24 + 40i, leaving space above for the up scroll button.
            int currentY = 24;  // offset to make for the scroll button
            for (DownloadModDesc md : moduleList) {
                Actor button = new Actor();
                buttonActors.add(button);
                // Lower buttons get higher z orders, so each button draws over the one above it.
                button.setZOrder(newBack.getZOrder() + currentY);
                button.getPosition().setLocation(
                                SCREEN_SIZE.width / 2,
                                currentY);

                // Both proxies start on the shared fade; the click sequence later points them at
                // blink mixers.
                ColorMixerProxy bgProxy = new ColorMixerProxy(fadeOutSelection);
                ColorMixerProxy fgProxy = new ColorMixerProxy(fadeOutSelection);

                ButtonRenderer<ColorMixerRenderer<RoundRectangleRenderer>, ColorMixerRenderer<LabelRenderer>> buttonR =
                    new ButtonRenderer<ColorMixerRenderer<RoundRectangleRenderer>, ColorMixerRenderer<LabelRenderer>>(
                        new ColorMixerRenderer<RoundRectangleRenderer>(
                                bgProxy,
                                new RoundRectangleRenderer(Color.BLACK, 0.0, 0.0, BUTTON_ARC_WIDTH, BUTTON_ARC_HEIGHT),
                                Color.BLACK
                        ),
                        new ColorMixerRenderer<LabelRenderer>(
                                fgProxy,
                                new LabelRenderer(new Font("Dialog", Font.PLAIN, 18), Color.WHITE, md.getDescription()),
                                Color.LIGHT_GRAY
                        ),
                        BOX_PADDING, BOX_PADDING,
                                Color.BLACK, Color.DARK_GRAY,
                                Color.LIGHT_GRAY, Color.WHITE
                    );

                button.setRenderer(new CenteredPieceRenderer<ButtonRenderer<ColorMixerRenderer<RoundRectangleRenderer>,
                                                                                ColorMixerRenderer<LabelRenderer>>>(buttonR));

                // waits for the button to be pressed
                MouseActionAction maa = new MouseActionAction();
                // Added before the click sequence; RegisterButtonAction later connects this
                // MouseActionAction to the mouse mapper.
                button.addAction(maa);

                // !!!!!!!!!!!!!!!!!!!! BEGIN CLICK THINGY !!!!!!!!!!!!!!!!!!!!!!!!

                // when one is clicked, we need the backdrop, which needs to be removed upon layering
                // each module download to its little buffer
                List<Action> afterClick = new ArrayList<Action>();

                // Runs in order: fade out the backdrop, remove all but the state actor and this
                // button, show the bar, start the download, wait for it, remove the bar, then load
                // the module on the state actor. SelectModuleAction is triggered on a, so a
                // failure sends the state actor back to the selection generator.
                afterClick.add(new ImmediateChainedAction(new Action [] {
                                       fadeOutSelection,		// turn OFF backdrop
                                       new RemoveAllButStateAction(player, button),	// remove all buttons, and the backdrop
                                       new AddActorAction(downloadBar),
                                       new DownloadModuleAction(md, loadThreadManager, downloadRenderer),
                                       new CheckFileLoadedAction(md.getFile()),		// wait until this is true
                                       new TriggerAction(new RemoveSelfAction(), downloadBar),	// no more bar!
                                       new TriggerAction(new SelectModuleAction(player, md), a)		// it might fail
                }));
        
                // this clears out the button actions
                afterClick.add(new RemoveMouseListenersAction(buttonActors));

                // set the state to we have a song name for possible later use
                afterClick.add(new AddAttributeAction(SONG_NAME));
        
                // blink, then move the button down to the bottom of the screen
                List<Action> afterClickButton = new ArrayList<Action>();
                // The countdown delays the blink, and a second countdown later delays the move.
                afterClickButton.add(new CountdownAction(20));

                BlinkAction fgBlink = new BlinkAction(Color.LIGHT_GRAY, 5, 5, 5);
                // The proxies are switched to the blink mixers alongside the chain, so the blink
                // colours appear while the blink actions run.
                afterClick.add(new SetColorMixerProxyAction(fgProxy, fgBlink));
                BlinkAction bgBlink = new BlinkAction(Color.CYAN, 5, 5, 5);
                afterClick.add(new SetColorMixerProxyAction(bgProxy, bgBlink));
                afterClickButton.add(new MultipleAllActions(new Action [] {
                                                    fgBlink, bgBlink}));

                afterClickButton.add(new CountdownAction(20));
                // Moves the clicked button to the bottom centre, 25 pixels above the lower edge.
                afterClickButton.add(new AcceleratorMovementAction(
                                                       1.0, 0.4, 0, 0, 10,
                                                       new Point(SCREEN_SIZE.width / 2,
                                                                 SCREEN_SIZE.height - 25)));
                afterClick.add(new ChainedAction(
                                        afterClickButton.toArray(new Action[afterClickButton.size()])));

                // All after-click pieces are grouped into one MultipleAllActions on the button.
                button.addAction(new MultipleAllActions(
                                              afterClick.toArray(new Action [afterClick.size()])
                ));
                // !!!!!!!!!!!!!!!!!!!!! END CLICK THINGY !!!!!!!!!!!!!!!!!!!!!!!!

                // afterwards the button goes behind the backdrop
                button.addAction(new SetZOrderAction(newBack.getZOrder() - 1));

                // all done
                nextActors.add(button);
                // Registration is deferred to the state actor's queue rather than done here.
                nextActions.add(new RegisterButtonAction(button, buttonR, maa));
                currentY += 40;
            }

            // scroll UP/DOWN buttons, when the list does not fit on the screen
            if (currentY > SCREEN_SIZE.height) {
                // add UP button
                Actor upButton = new Actor();
                nextActors.add(upButton);
                // Placed above every list button so that the arrows stay clickable over them.
                upButton.setZOrder(newBack.getZOrder() + currentY);
                upButton.getPosition().setLocation(SCREEN_SIZE.width - 30, BUTTON_SEPARATION);
                // These proxies are shared by the up and down buttons.
                ColorMixerProxy bgProxy = new ColorMixerProxy(fadeOutSelection);
                ColorMixerProxy fgProxy = new ColorMixerProxy(fadeOutSelection);
                ButtonRenderer<ColorMixerRenderer<ScrollButtonRenderer>, ColorMixerRenderer<ScrollButtonRenderer>> upButtonR =
                    new ButtonRenderer<ColorMixerRenderer<ScrollButtonRenderer>, ColorMixerRenderer<ScrollButtonRenderer>>(
                        new ColorMixerRenderer<ScrollButtonRenderer>(
                                bgProxy,
                                new ScrollButtonRenderer(Color.DARK_GRAY, -1, false),
                                Color.DARK_GRAY
                        ),
                        new ColorMixerRenderer<ScrollButtonRenderer>(
                                fgProxy,
                                new ScrollButtonRenderer(Color.DARK_GRAY, -1, true),
                                Color.LIGHT_GRAY
                        ),
                        0, 0,	// no border
                                Color.DARK_GRAY, Color.DARK_GRAY,
                                Color.LIGHT_GRAY, Color.WHITE
                    );
                upButton.setRenderer(new RenderPieceRenderer<ButtonRenderer<ColorMixerRenderer<ScrollButtonRenderer>, ColorMixerRenderer<ScrollButtonRenderer>>>(upButtonR));
                nextActions.add(new RegisterButtonAction(upButton, upButtonR,
                        new MouseAction()
                        {
                            public void perform(Actor aa, MouseEvent event)
                            {
                                // Queued on the clicked arrow actor, with the first list button as
                                // the limit check.
                                aa.addAction(new ScrollUpButtonAction(buttonActors, buttonActors.get(0)));
                            }
                        }));

                // add DOWN button
                Actor downButton = new Actor();
                nextActors.add(downButton);
                downButton.setZOrder(newBack.getZOrder() + currentY + 1);
                // The down arrow sits BUTTON_SEPARATION plus 40 pixels above the bottom edge.
                downButton.getPosition().setLocation(SCREEN_SIZE.width - 30, SCREEN_SIZE.height - BUTTON_SEPARATION - 40);
                ButtonRenderer<ColorMixerRenderer<ScrollButtonRenderer>, ColorMixerRenderer<ScrollButtonRenderer>> downButtonR =
                    new ButtonRenderer<ColorMixerRenderer<ScrollButtonRenderer>, ColorMixerRenderer<ScrollButtonRenderer>>(
                        new ColorMixerRenderer<ScrollButtonRenderer>(
                                bgProxy,
                                new ScrollButtonRenderer(Color.DARK_GRAY, 1, false),
                                Color.DARK_GRAY
                        ),
                        new ColorMixerRenderer<ScrollButtonRenderer>(
                                fgProxy,
                                new ScrollButtonRenderer(Color.DARK_GRAY, 1, true),
                                Color.LIGHT_GRAY
                        ),
                        0, 0,	// no border
                                Color.DARK_GRAY, Color.DARK_GRAY,
                                Color.LIGHT_GRAY, Color.WHITE
                    );
                downButton.setRenderer(new RenderPieceRenderer<ButtonRenderer<ColorMixerRenderer<ScrollButtonRenderer>, ColorMixerRenderer<ScrollButtonRenderer>>>(downButtonR));
                nextActions.add(new RegisterButtonAction(downButton, downButtonR,
                     new MouseAction()
                    {
                        public void perform(Actor aa, MouseEvent event)
                        {
                            // Uses the last list button as the limit check, so scrolling stops
                            // once the whole list has come into view.
                            aa.addAction(new ScrollDownButtonAction(buttonActors, buttonActors.get(buttonActors.size() - 1)));
                        }
                    }));
            }

            // add all generated actions and actors
            a.addAction(new AddEverythingAction(nextActions, nextActors));
        }
    }


    /**
     * the action generator which will be called when a game ends.
     * This generator will really finish off the game, as expected from its
     * name.
     */
    static class EndGameActionGenerator extends ActionGenerator
    {
        private final SelectGameActionGenerator gameSelect;
        private final Player player;

        EndGameActionGenerator(Player player, SelectGameActionGenerator gen)
        {
            this.gameSelect = gen;
            this.player = player;
        }


        /**
         * First adds the red front panel, then fades the volume down to MIN at the same time as
         * the panel fades in, and finally queues the selection generator, whose first action stops
         * the player and removes the panel.
         */
        void addActions(Actor a)
        {
            // camouflage all of this by putting up an action for a backdrop
            FadeAction backFade = new FadeAction(0.0f, 1.0f, 1/120f);
            a.addAction(new AddFrontPanelAction(backFade));

            // this will shift down the volume while the backdrop fades in
            a.addAction(new MultipleAllActions(new Action [] {
                                     new VolumeShift(player.getVolumeControl(), -1, VolumeControl.MIN),
                                     backFade
                     }));

            // since we're all done, we want to go back to making choices
            a.addAction(gameSelect);
        }
    }


    /*
     * The StartGameAction will be invoked when a song has been selected and loaded into
     * player and dequeue is all set and ready to go.
     */
    static class StartGameAction implements Action
    {
        private final OTFModule module;
        private final Player player;
        private final PatternStateMachine psm;

        StartGameAction(Player player, OTFModule module, PatternStateMachine psm)
        {
            this.module = module;
            this.psm = psm;
            this.player = player;
        }


        /**
         * The start box is added to the world before linkNextPatterns runs, because that method
         * and setPatternBoxRenderer reach the world through the actor.
         */
        public boolean perform(Actor a)
        {
            PatternState start = psm.getStartPatternState();
            Actor primary = new Actor();
            primary.setAttribute(PATTERN, start);
            primary.getPosition().setLocation(BOX_POS,
                                SCREEN_SIZE.height / 2.0);
            a.getWorld().addActor(primary);
            linkNextPatterns(primary, module);

            // the moving waveform in the background
            Actor waveform = new Actor();
            a.getWorld().addActor(waveform);
            // Placed far behind the boxes.
            waveform.setZOrder(-10000);

            // The height uses integer division: on a 400-high screen, 400 / 3 * 2 is 133 * 2 =
            // 266. The actor is placed a quarter of the way down.
            WaveformMovingRenderer waveformR = new WaveformMovingRenderer(
                               new Dimension(SCREEN_SIZE.width, SCREEN_SIZE.height / 3 * 2),
                               new Color(128, 128, 0, 200));
            waveformR.register(waveform, player);
            waveform.getPosition().setLocation(0,
                                SCREEN_SIZE.height / 4.0);
            waveform.setRenderer(new RenderPieceRenderer<WaveformMovingRenderer>(waveformR));

            // try a second waveform
            Actor waveform2 = new Actor();
            a.getWorld().addActor(waveform2);
            // Placed above the boxes.
            waveform2.setZOrder(10001);

            WaveformAvgRenderer waveform2R = new WaveformAvgRenderer(
                               new Dimension(SCREEN_SIZE.width, SCREEN_SIZE.height),
                               new Color(64, 64, 255, 200));
            waveform2R.register(waveform2, player);
            waveform2.getPosition().setLocation(0, 0);


            final ChainedAffineTransformFilterRenderer rfr =
                            new ChainedAffineTransformFilterRenderer(waveform2R);
            // Returns true, so it runs on every step for as long as the actor exists. With a 5
            // percent chance per step it picks a new velocity below 0.01 radians per step,
            // opposite in sign to the current one. The angle is clamped to plus or minus pi/5 (36
            // degrees), and the velocity is reversed when it hits a limit.
            class SwopAction implements Action
            {
                double rot = 0.0;
                double rotVel = 0.002;

                public boolean perform(Actor a)
                {
                    // now and then, reverse and randomize the rotation speed
                    if (Math.random() > 0.95) {
                        rotVel = -1 * Math.signum(rotVel) * Math.random() / 100;
                    }
                    rot += rotVel;

                    if (rot > Math.PI / 5) {
                        rot = Math.PI / 5;
                        rotVel *= -1;
                    }
                    else if (rot < -Math.PI / 5) {
                        rot = -Math.PI / 5;
                        rotVel *= -1;
                    }

                    // build the affine transform chain
                    AffineTransform [] tx = {
                            AffineTransform.getScaleInstance(2, 2),
                            AffineTransform.getTranslateInstance(-SCREEN_SIZE.width, 0),
                            AffineTransform.getRotateInstance(rot),
                            AffineTransform.getTranslateInstance(SCREEN_SIZE.width / 2.0,
                                                    -SCREEN_SIZE.height / 2.0),
                    };
                    // The transform array is rebuilt on every step so that the rotation follows
                    // rot.
                    rfr.setTransformChain(tx);				
                    return true;
                }
            }
            Action rotateRenderer = new SwopAction();
            waveform2.setRenderer(new TouchThroughRenderer(new RenderPieceRenderer(rfr)));
            waveform2.addAction(rotateRenderer);

            // since the first is already queued, we need to select/queue its
            // next pattern
            module.clearAndQueue(start.index);

            // Tell the world what we just want.
            boolean found = false;
            // The first actor other than primary that has PATTERN becomes the selection and has
            // its index queued; every other actor, primary included, loses SELECTED. The continue
            // keeps the chosen actor from losing its new flag.
            for (Actor act : a.getWorld().getActors()) {
                if (!found && act != primary) {
                    if (act.hasAttribute(PATTERN)) {
                        act.setAttribute(SELECTED);
                        module.clearAndQueue(((PatternState)act.getAttribute(PATTERN)).index);
                        found = true;
                        continue;
                    }
                }
                act.removeAttribute(SELECTED);
            }

            // Here's an end-song button, which isn't very fun.
            Actor endGame = new Actor();
            a.getWorld().addActor(endGame);
            // Bottom-right corner, at z order 100.
            endGame.getPosition().setLocation(SCREEN_SIZE.width - 100, SCREEN_SIZE.height - 50);
            endGame.setZOrder(100);
            ButtonRenderer<RoundRectangleRenderer, LabelRenderer> endGameR =
                new ButtonRenderer<RoundRectangleRenderer, LabelRenderer>(
                        new RoundRectangleRenderer(Color.RED, 0, 0, BUTTON_ARC_WIDTH, BUTTON_ARC_HEIGHT),
                        new LabelRenderer(new Font("Dialog", Font.PLAIN, 18), Color.WHITE, "End Song"),
                        BOX_PADDING, BOX_PADDING,
                                Color.RED, Color.RED,
                                Color.LIGHT_GRAY, Color.WHITE
                    );
            endGameR.register(endGame);
            endGame.setRenderer(new RenderPieceRenderer<ButtonRenderer<RoundRectangleRenderer, LabelRenderer>>(endGameR));
            // On endGame's action list, the click wait comes first, then the listener cleanup,
            // then the end-game trigger added in the loop below. Unlike the pattern boxes, this
            // uses addMouseClickListener.
            MouseActionAction maa = new MouseActionAction();
            endGame.addAction(maa);
            List<Actor> tlist = new ArrayList<Actor>();
            tlist.add(endGame);
            endGame.addAction(new RemoveMouseListenersAction(tlist));
            // inform the action whom to perform the trigger
            a.getWorld().getInputRegistry().getMouseMapper().addMouseClickListener(endGame, maa);
            for (Actor act : a.getWorld().getActors()) {
                // The end-game action is triggered on the state actor, found by its NEXT_STATE
                // flag.
                if (act.hasAttribute(NEXT_STATE)) {
                    endGame.addAction(new TriggerAction(
                                        (Action)act.getAttribute(END_GAME_ACTION),
                                        act));
                }
            }

            // The Graphics can be performed.
            player.play();

            return false;
        }
    }


    /*
     * The linkNextPatterns moves the old pattern boxes off the screen, makes
     * primary the current pattern box, and brings in new boxes for the
     * patterns that may follow it.
     */
    static void linkNextPatterns(Actor primary, OTFModule module)
    {
        World world = primary.getWorld();

        // ALL actors that are NOT primary must now fly off the screen
        for (Actor a : world.getActors()) {
            // The previous current box, which also has PATTERN, is caught here first. It drops one
            // z order, switches to the old renderer, slides left to x = -60 at its current height,
            // and is then removed.
            if (a.hasAttribute(CURRENT) &&
                a != primary) {
                a.setZOrder(a.getZOrder() - 1);			// make sure they appear behind the label stuff
                setOldPatternBoxRenderer(a);
                a.addAction(constructLeftAccelerate(
                            0.4, AcceleratorMovementAction.breakAmount(4, 35), 0, 0, 4,
                            new Point2D.Double(-60.0, a.getPosition().getY()))
                );
                a.addAction(new RemoveSelfAction());	// poof!  They're gone.
                a.removeAttribute(CURRENT);
            }
            else if (a.hasAttribute(PATTERN) &&
                     a != primary) {
                // Candidates that were not chosen lose their selection flags and listeners and fly
                // off diagonally: x moves left by half their y, and y goes to -100 if the box is
                // in the upper half, otherwise to height + 100. On a 400-high screen, a box at
                // (520, 100) heads to (470, -100) and one at (520, 300) to (370, 500).
                a.removeAttribute(SELECTED);
                a.removeAttribute(HIGHLIGHTED);
                setOldPatternBoxRenderer(a);
                world.getInputRegistry().getMouseMapper().removeMouseClickListener(a);

                // going off to a location
                double y = a.getPosition().getY();
                double x = a.getPosition().getX() - y / 2;
                y = (y <= SCREEN_SIZE.height / 2) ? -100 : SCREEN_SIZE.height + 100;
                a.addAction(constructLeftAccelerate(
                        0.4, 0.01, 0, 0, 4,
                        new Point2D.Double(x, y))
                );
                a.addAction(new RemoveSelfAction());	// poof!  They're gone.
            }
        }

        // now we need to create the new locations -- draw line 1/number
        // over the page
        Integer sequenceIndexI = (Integer)primary.getAttribute(SEQUENCE_INDEX);
        // The start box has no SEQUENCE_INDEX, so it counts as 0 and its candidates get 1.
        if (sequenceIndexI == null) {
            sequenceIndexI = new Integer(0);
        }
        Integer nextSequenceIndex = new Integer(sequenceIndexI.intValue() + 1);

        PatternState primaryPS = (PatternState)primary.getAttribute(PATTERN);
        // The primary is pulled behind the label stuff, restyled and flagged CURRENT, slid to
        // (BOX_POS, height/2) and made unclickable.
        primary.setZOrder(-100);
        setCurrentPatternBoxRenderer(primary);
        primary.setAttribute(CURRENT);
        primary.addAction(constructLeftAccelerate(0.6, AcceleratorMovementAction.breakAmount(8, 30), 0, 0, 8,
                    new Point(BOX_POS, SCREEN_SIZE.height / 2)));
        world.getInputRegistry().getMouseMapper().removeMouseClickListener(primary);

        // rearrange
        Set<PatternState> nextPatterns = primaryPS.nextPatterns();
        int size = nextPatterns.size();
        // With no successors, END_GAME_ACTION is queued on the state actor, but the method carries
        // on; spacing becomes the full height and the loop below creates no boxes.
        if (size <= 0) {
            // we need to IMMEDIATELY trigger the end state
            for (Actor a : world.getActors()) {
                if (a.hasAttribute(NEXT_STATE)) {
                    a.addAction((Action)a.getAttribute(END_GAME_ACTION));
                }
            }
        }
        // Spreads the candidates evenly: on a 400-high screen with 3 successors, spacing is 100
        // and the boxes land at y 100, 200 and 300.
        int spacing = SCREEN_SIZE.height / (size + 1);

        // again, the actual cute positions aren't known until they all show up,
        // that's fine, all we need to know are the positions
        int index = 0;
        Actor first = null;
        for (PatternState next : nextPatterns) {
            int posY = (index + 1) * spacing;
            Actor act = new Actor();
            // Added to the world before setPatternBoxRenderer, which needs getWorld.
            world.addActor(act);
            act.setAttribute(PATTERN, next);
            act.setAttribute(SEQUENCE_INDEX, nextSequenceIndex);
            setPatternBoxRenderer(act, module);
            // Each level of the sequence takes a band of 100 z orders, so later levels draw over
            // earlier ones as long as a level has fewer than 100 candidates.
            act.setZOrder(index + sequenceIndexI.intValue() * 100);	// allow 100 items
            // Starts 10 pixels past the right edge and slides in to width minus BOX_POS.
            act.getPosition().setLocation(SCREEN_SIZE.width + 10,
                                           posY);
            act.addAction(constructLeftAccelerate(
                           1.0, 1.0, -10, 0, 10,
                           new Point(SCREEN_SIZE.width - BOX_POS, posY)));
            world.getInputRegistry().getMouseMapper().addMouseClickListener(act, new PatternBoxClick(module));

            // maybe select the first
            if (first == null) {
                first = act;
            }

            index++;
        }

        // With exactly one successor it is selected and queued at once; with several, nothing is
        // selected here and the choice is left to a click, or to StartGameAction for the first
        // layout.
        if (first != null && index == 1) {
            // only one - auto select it
            selectPatternBox(first, module);
        }
    }


    /**
     * Pairs the accelerator with a guard action in one MultipleAnyActions.
     */
    static Action constructLeftAccelerate(double speedUp, double slowDown, double initVelocityX, double initVelocityY, double maxSpeed, Point2D endPosition)
    {
        MultipleAnyActions ret = new MultipleAnyActions();
        AcceleratorMovementAction accel = new AcceleratorMovementAction(
                speedUp, slowDown, initVelocityX, initVelocityY, maxSpeed, endPosition);
        ret.addAction(accel);
        final double endX = endPosition.getX();
        // keeps going while the actor is right of the end point and still near the screen
        ret.addAction(new Action() {
                // The guard stays true only while the actor is right of endX, below y = -80 and
                // left of width + 80. A start box placed exactly at BOX_POS fails the first test
                // at once, and a box flying to y = -100 fails once it rises past -80.
                public boolean perform(Actor a) {
                    return (a.getPosition().getX() > endX &&
                        a.getPosition().getY() > -80.0 &&
                        a.getPosition().getX() < SCREEN_SIZE.width + 80);
                }
        });
        return ret;
    }

}
