/*
 * Builds and runs a small mouse-driven game on the animation framework: a world of actors is drawn
 * through a triple buffer, ticked by a timer and fed mouse input through a mapper registered on
 * the buffer. Game flow is a chain of one-shot actions: StartGameAction shows a click prompt,
 * LevelInitAction slides in an intro banner, StartLevelAction builds the level, and EndGameAction
 * swaps in either the lose screen or the next level's init actor. During play, RepulseAction on
 * the mouse square pushes each ball through the BallMovementAction stored under its REPULSABLE
 * attribute, while the balls accelerate toward a central square. setupWorld must run before
 * startWorld.
 */
package net.sf.oblatec.game.animation.v1.test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import javax.swing.JFrame;

import net.sf.oblatec.game.animation.v1.Action;
import net.sf.oblatec.game.animation.v1.Actor;
import net.sf.oblatec.game.animation.v1.ActorRenderer;
import net.sf.oblatec.game.animation.v1.Background;
import net.sf.oblatec.game.animation.v1.World;
import net.sf.oblatec.game.animation.v1.action.AcceleratorMovementAction;
import net.sf.oblatec.game.animation.v1.action.CountdownAction;
import net.sf.oblatec.game.animation.v1.action.FadeAction;
import net.sf.oblatec.game.animation.v1.action.LinearMovementAction;
import net.sf.oblatec.game.animation.v1.action.MouseActionAction;
import net.sf.oblatec.game.animation.v1.action.MultipleAllActions;
import net.sf.oblatec.game.animation.v1.action.RemoveActorsAction;
import net.sf.oblatec.game.animation.v1.impl.DefaultWorld;
import net.sf.oblatec.game.animation.v1.impl.TickRenderTimer;
import net.sf.oblatec.game.animation.v1.impl.WorldRenderer;
import net.sf.oblatec.game.animation.v1.renderer.LabelRenderer;
import net.sf.oblatec.game.input.v1.KeyMapper;
import net.sf.oblatec.game.input.v1.MouseAction;
import net.sf.oblatec.game.input.v1.MouseMapper;
import net.sf.oblatec.game.input.v1.WorldInput;
import net.sf.oblatec.game.triplebuffer.v2.JTripleBuffer;

/**
 * Main class holder for the "Dont Reach Zero" game.
 * 
 * @see DontReachZeroApplet
 */
public class DontReachZero
{
	// Fields -------------------------------------------------------
	// Attribute marking the actors that the mouse square repulses.
	static final String REPULSABLE = "repulsable";

	// Attribute marking the level intro text, set by LevelInitAction.
	static final String INIT_LEVEL = "InitLevel";

	// Epsilon value for testing direction values
	static final double EPSILON = 0.001;

	// The buffer of everything
	final JTripleBuffer buffer;

	// The renderer of the world.
	final WorldRenderer renderer;

	// The world
	final DefaultWorld world;

    /** The timer that automates the frame rendering. */
	Timer timer;




	// Constructors -------------------------------------------------
	DontReachZero()
	{
		// Built in dependency order: the renderer draws this world and the buffer draws through
		// the renderer.
		world = new DefaultWorld();
		renderer = new WorldRenderer(world);
		buffer = new JTripleBuffer(renderer);
		buffer.setFrameSkippingAllowed(false);
		buffer.setEventPausing(true);

		// Input is read from the buffer component, the same one placed in the frame or applet, and
		// mouse events are mapped with the renderer.
		WorldInput wi = world.createWorldInput();
		wi.setMouseMapper(new MouseMapper(renderer));
		wi.setKeyMapper(new KeyMapper());
		wi.registerWithComponent(buffer);
	}




	// Public Methods -----------------------------------------------
	/**
	 * Sets up the world correctly.
	 */
	void setupWorld()
	{
		// since this game can be quit and restarted, remove any actors that may
		// already be in the world.
		for (Actor a : world.getActors()) {
			world.removeActor(a);
		}

		// add the first actor - a start game one.
		Actor startGame = new Actor();
		// StartGameAction returns false after building the title screen, so it runs once; this
		// actor has no renderer and only carries that action.
		startGame.addAction(new StartGameAction());
		world.addActor(startGame);
	}




	/**
	 * Starts the world running.
	 */
	void startWorld()
	{
		// The second argument makes the timer thread a daemon, so it alone does not keep the JVM
		// alive; a new Timer is made on each start because stopWorld cancels the old one and a
		// cancelled Timer accepts no new tasks.
		timer = new Timer("Frames Timer", true);
		// The buffer is started before ticks are scheduled; the first tick comes 100 ms later,
		// then one every 25 ms, about 40 per second.
		buffer.start();

		// This schedules a task to count off the delay between frames.
		timer.schedule(new TickRenderTimer(world, buffer),
			100,	// delay milliseconds
			25		// period milliseconds
		);
	}




	/**
	 * Stops the world, if it's running.
	 */
	void stopWorld()
	{
		// Acts only while the buffer reports alive; before the first startWorld the timer field is
		// still null.
		if (buffer.isAlive())
		{
			timer.cancel();
			buffer.stop();
		}
	}




	// Inner Classes ------------------------------------------------
	static class SquareRenderer
			implements ActorRenderer
	{
		/**
		 * Draws an actor as a filled rectangle of fixed size with its top-left corner at the actor
		 * position; the same rectangle serves for hit testing and the visible area.
		 */
		private Dimension size;
		Color color;
		FadeAction fade;

		SquareRenderer(Dimension size, Color c, FadeAction fade) {
			this.size = size;
			this.color = c;
			this.fade = fade;
		}


		/**
		 * A fresh Rectangle is built from the position on each call, so a moving actor's bounds
		 * follow its current position.
		 */
		Rectangle create(Actor a) {
			return new Rectangle(a.getPosition(), size);
		}


		public boolean containsPoint(Actor a, Point2D pos) {
			return create(a).contains(pos);
		}


		public Rectangle getVisibleArea(Actor a) {
			return create(a);
		}


		public void render(Actor a, Graphics2D graphics) {
			Color c;
			// With a fade, the fill colour is mixed through it every frame; with null the plain
			// colour is drawn.
			if (fade != null) {
				c = fade.mixColor(color);
			} else {
				c = color;
			}
			graphics.setColor(c);
			graphics.fill(create(a));
		}
	}


	/**
	 * Fills the whole screen with one colour; containsPoint always returns false so hit tests
	 * never pick a background, and the visible area reaches one pixel past each screen edge.
	 */
	static class BackgroundRenderer
			implements ActorRenderer
	{
		Color color;


		BackgroundRenderer(Color c) { color = c; }


		public boolean containsPoint(Actor a, Point2D pos) {
			return false;
    	}


		public Rectangle getVisibleArea(Actor a) {
			return new Rectangle(
				ActorRenderer.SCREEN_SIZE.x - 1,
				ActorRenderer.SCREEN_SIZE.y - 1,
				ActorRenderer.SCREEN_SIZE.width + 2,
				ActorRenderer.SCREEN_SIZE.height + 2
			);
		}


		public void render(Actor a, Graphics2D graphics) {
			graphics.setColor(color);
			graphics.fill(ActorRenderer.SCREEN_SIZE);
		}
	}


	/**
	 * Pushes every other REPULSABLE actor away with an inverse-square force; perform returns true,
	 * so the action stays on its actor and pushes again on every tick.
	 */
	static class RepulseAction
			implements Action
	{
		private final double force;


		RepulseAction(double force) {
			this.force = force;
		}


		public boolean perform(Actor a) {
			Point here = a.getPosition();
			for (Actor other : a.getWorld().getActors()) {
				if (other != a && other.getAttribute(REPULSABLE) != null) {
					BallMovementAction bma = (BallMovementAction) (
						other.getAttribute(REPULSABLE));
					Point there = other.getPosition();

					double dx = there.getX() - here.getX();
					double dy = there.getY() - here.getY();
					double distance = Math.sqrt(dx * dx + dy * dy);

					double[] direction = LinearMovementAction.normalizeVector(
							new double[2], here, there);
					// Inverse-square falloff: with the 6000 used in StartLevelAction, a ball 100
					// px away gets 6000 / 10000 = 0.6, and one 20 px away gets 15.
					double actualForce = force / (distance * distance);
					for (int i = 0; i < 2; i++) {
						// Components nearer zero than EPSILON are set to plus or minus EPSILON so
						// each axis keeps a small push; a component of exactly 0 fails the > 0
						// test and becomes -EPSILON.
						if (direction[i] < EPSILON && direction[i] > -EPSILON)
						{
							if (direction[i] > 0) {
								direction[i] = EPSILON;
							} else {
								direction[i] = -EPSILON;
							}
						}
						direction[i] *= actualForce;
					}
					// The scaled vector goes to the ball's own movement action, which adds it to
					// the velocity with a sign taken from the ball's heading toward its end point.
					bma.push(other, direction);
				}
			}
			return true;
		}
	}




	/**
	 * Writes the event coordinates into the actor's position Point, so the square's top-left
	 * corner follows the cursor.
	 */
	static class MoveWithMouse
			implements MouseAction
	{
		public void perform(Actor a, MouseEvent event) {
			a.getPosition().x = event.getPoint().x;
			a.getPosition().y = event.getPoint().y;
		}
	}




	/**
	 * Draws a text label on a rounded box padded by border on every side, with the box's top-left
	 * at the actor position; CenterTextRenderer overrides getVisibleArea(Point), which render,
	 * containsPoint and getVisibleArea(Actor) all go through.
	 */
	static class TextRenderer
			implements ActorRenderer
	{
		final int border;
		final LabelRenderer label;
		FadeAction fa;
		final Color fg;
		final Color bg;


		TextRenderer(String text, FadeAction fa, Color bg, Color fg,
				float fontSize, int border)
		{
			// Font.decode parses the family-style name and deriveFont(float) then sets the point
			// size.
			label = new LabelRenderer(
				Font.decode("Helvetica-PLAIN").deriveFont(fontSize), fg, text);
			this.fa = fa;
			this.fg = fg;
			this.bg = bg;
			this.border = border;
		}


		void setText(String text) {
			label.setText(text);
		}


		public void render(Actor a, Graphics2D graphics) {
			render(a.getPosition(), graphics);
		}


		public void render(Point pos, Graphics2D graphics) {
			Rectangle bounds = getVisibleArea(pos);

			Color bgColor = bg;
			// With a fade, both the box and the text colour are mixed every frame; without one,
			// the label keeps the foreground it was built with.
			if (fa != null) {
				bgColor = fa.mixColor(bgColor);
				label.setColor(fa.mixColor(fg));
			}
			graphics.setColor(bgColor);
			// Corner arcs are half the border, so border 16 gives arcs 8 wide and 8 high.
			graphics.fillRoundRect(bounds.x, bounds.y,
				bounds.width, bounds.height,
				border / 2, border / 2);

			// Text is inset by border from the box corner; getVisibleArea added border on both
			// sides, so the padding is even all round.
			Point textP = new Point(bounds.getLocation());
			textP.x += border;
			textP.y += border;
			label.render(textP, graphics);
		}


		public boolean containsPoint(Actor a, Point2D pos) {
			return getVisibleArea(a).contains(pos);
		}


		public Rectangle getVisibleArea(Actor a) {
			return getVisibleArea(a.getPosition());
		}


		/**
		 * Starts from the label's raw text bounds, moves them to pos and grows each dimension by
		 * twice the border; a 100x20 label with border 16 becomes 132x52.
		 */
		Rectangle getVisibleArea(Point pos) {
			Rectangle bounds = label.getRawBounds().getBounds();
			bounds.x = pos.x;
			bounds.y = pos.y;
			bounds.width += border * 2;
			bounds.height += border * 2;
			return bounds;
		}
	}


	/**
	 * Centres the padded box on the actor position instead of anchoring its corner there.
	 */
	static class CenterTextRenderer
			extends TextRenderer
	{
		CenterTextRenderer(String text, FadeAction fa,
				Color bg, Color fg, int fontSize, int border)
		{
			super(text, fa, bg, fg, fontSize, border);
		}


		@Override
		Rectangle getVisibleArea(Point pos) {
			Rectangle bounds = super.getVisibleArea(pos);
			// Example: pos (250, 250) with a 132x52 box puts the corner at (184, 224).
			bounds.x = pos.x - bounds.width / 2;
			bounds.y = pos.y - bounds.height / 2;
			return bounds;
		}
	}


	/**
	 * Shows a CountdownAction's current value in a small dark box, re-reading it on every render.
	 */
	static class TimeRenderer
			extends TextRenderer
	{
		final CountdownAction countdown;

		TimeRenderer(CountdownAction countdown) {
			super(Integer.toString(countdown.getTimer()), null,
				Color.DARK_GRAY, Color.CYAN, 14, 6);
			this.countdown = countdown;
		}


		@Override
		public void render(Actor a, Graphics2D graphics) {
			String text = Integer.toString(countdown.getTimer());
			// Pads on the left to width three, so 7 becomes 007; values of three or more digits
			// pass unchanged.
			while (text.length() < 3) {
				text = '0' + text;
			}
			setText(text);
			super.render(a, graphics);
		}
	}


	/**
	 * An accelerating mover toward a fixed end point that also takes external pushes from
	 * RepulseAction, which finds it as the REPULSABLE attribute of its ball.
	 */
	static class BallMovementAction
			extends AcceleratorMovementAction
	{
		public BallMovementAction(/* acceleration */ double speedUp,
				/* decrease acceleration */ double slowDown,
				double initVelocityX, double initVelocityY,
				double maximumVelocity,
				Point endPosition)
		{
			super(speedUp, slowDown,
				initVelocityX, initVelocityY, maximumVelocity,
				endPosition);
		}


		public void push(Actor ball, double[] force) {
			// compute the direction from the ball to the end position, then
			// make the force dependent on that direction.
			double[] vector = getNormalizedVectorToEnd(ball.getPosition());

			// Each axis flips the force when the heading to the end is negative on that axis, then
			// clamps velocity to plus or minus 10; force x 0.6 with heading x -0.8 subtracts 0.6
			// from velocity x, and a velocity of 9.8 pushed by +0.6 stops at 10.
			for (int i = 0; i < currentVelocity.length; i++) {
				double signum = 1.0;
				if (vector[i] < 0) {
					signum = -1.0;
				}
				currentVelocity[i] += force[i] * signum;
				if (currentVelocity[i] > 10.0) {
					currentVelocity[i] = 10.0;
				} else if (currentVelocity[i] < -10.0) {
					currentVelocity[i] = -10.0;
				}
			}
		}
	}


	/**
	 * Stores the click location into a Point shared with LevelInitAction before the usual click
	 * handling, so the level places the mouse square where the player clicked.
	 */
	static class MyMouseActionAction
			extends MouseActionAction
	{
		private final Point point;


		MyMouseActionAction(Point p) {
			this.point = p;
		}


		/**
		 * Remembers where the mouse was clicked.
		 */
		@Override
		public void perform(Actor a, MouseEvent event)
		{
			point.x = event.getPoint().x;
			point.y = event.getPoint().y;
			super.perform(a, event);
		}
	}




	/**
	 * Builds the title screen: a green background and a centred prompt whose click handler records
	 * the click point.
	 */
	static class StartGameAction
			implements Action
	{
		public boolean perform(Actor a)
		{
			World world = a.getWorld();

			// delete myself
			world.removeActor(a);

			// create a background.
			Background background = new Background();
			background.getPosition().x = 0;
			background.getPosition().y = 0;
			background.setZOrder(-101);
			background.setRenderer(new BackgroundRenderer(Color.GREEN));
			world.addActor(background);

			// add an actor that's a text element with a click listener
			Actor startText = new Actor();
			startText.getPosition().x = ActorRenderer.SCREEN_SIZE.width / 2;
			startText.getPosition().y = ActorRenderer.SCREEN_SIZE.height / 2;
			startText.setZOrder(Integer.MAX_VALUE);
			startText.setRenderer(new CenterTextRenderer("Click to begin.",
				null,
				Color.DARK_GRAY, Color.CYAN, 18, 16));
			// One Point instance is shared: the click action writes it and LevelInitAction passes
			// it on to StartLevelAction.
			Point mousePoint = new Point();
			MyMouseActionAction iaa = new MyMouseActionAction(mousePoint);
			world.getInputRegistry().getMouseMapper().addMouseClickListener(
				startText, iaa);
			// The click action is added before LevelInitAction; LevelInitAction clears the whole
			// world, this prompt included.
			startText.addAction(iaa);
			startText.addAction(new LevelInitAction(1, mousePoint));
			world.addActor(startText);
			return false; // one time action only.
		}
	}




	/**
	 * Wipes the world and shows a "Start Level n" banner that rises from below the screen to the
	 * centre, then runs a group of starting the level, fading and sinking back off screen, and
	 * finally removes itself.
	 */
	static class LevelInitAction
			implements Action
	{
		private final int level;
		private final Point mousePoint;


		LevelInitAction(int level, Point mousePoint) {
			this.level = level;
			this.mousePoint = mousePoint;
		}


		public boolean perform(Actor a)
		{
			World world = a.getWorld();

			// clear all the actors out of the world.
			for (Actor other : world.getActors()) {
				world.removeActor(other);
			}

			// create a background.
			Background background = new Background();
			background.getPosition().x = 0;
			background.getPosition().y = 0;
			background.setZOrder(Integer.MIN_VALUE);
			background.setRenderer(new BackgroundRenderer(Color.BLACK));
			world.addActor(background);

			// add an actor that's a text element with a fade action
			Actor startText = new Actor();
			// The INIT_LEVEL mark lets StartLevelAction clear the world without removing this
			// banner while it is still animating.
			startText.setAttribute(INIT_LEVEL);
			startText.getPosition().x = ActorRenderer.SCREEN_SIZE.width / 2;
			// Starts 10 px below the bottom edge; the first mover brings it up toward the centre
			// with an initial y velocity of -4.
			startText.getPosition().y = ActorRenderer.SCREEN_SIZE.height + 10;
			startText.setZOrder(Integer.MAX_VALUE);
			FadeAction startTextFA = new FadeAction(1.0f, 0.0f, -1.0f / 60);
			startText.setRenderer(new CenterTextRenderer("Start Level " + level,
				startTextFA,
				Color.DARK_GRAY, Color.CYAN, 18, 16));
			startText.addAction(new AcceleratorMovementAction(0.3, 0.3,
				0, -4.0, 4.0,
				new Point(ActorRenderer.SCREEN_SIZE.width / 2, ActorRenderer.SCREEN_SIZE.height / 2)));

			startText.addAction(new MultipleAllActions(new Action[] {
				new StartLevelAction(level, mousePoint),
				startTextFA,
				new AcceleratorMovementAction(0.3, 0.3,
					0, 0, 4.0,
					new Point(ActorRenderer.SCREEN_SIZE.width / 2, ActorRenderer.SCREEN_SIZE.height + 10))
			}));

			startText.addAction(new RemoveActorsAction(new Actor[] { startText }));

			world.addActor(startText);
			return false; // one time action only.
		}
	}




	/**
	 * Builds one level: a level label, the mouse-driven repulsor square, a central 60x60 goal
	 * square, one ball per level number and a countdown; the goal square's trigger leads to the
	 * lose screen and the countdown's to the next level.
	 */
	static class StartLevelAction
			implements Action
	{
		private final int level;
		private Point mousePoint;


		StartLevelAction(int level, Point mousePoint) {
			this.level = level;
			this.mousePoint = mousePoint;
		}


		public boolean perform(Actor a)
		{
			World world = a.getWorld();

			// clear all the actors out of the world, except the level intro text.
			for (Actor other : world.getActors()) {
				if (!other.hasAttribute(INIT_LEVEL)) {
					world.removeActor(other);
				}
			}

			// create a background.
			Background background = new Background();
			background.getPosition().x = 0;
			background.getPosition().y = 0;
			background.setZOrder(Integer.MIN_VALUE);
			background.setRenderer(new BackgroundRenderer(Color.BLACK));
			world.addActor(background);

			// add the level text.
			Actor levelText = new Actor();
			ActorRenderer levelTextR = new TextRenderer(
					"Level " + level,
					null,
					Color.DARK_GRAY, Color.CYAN, 12, 6);
			levelText.setRenderer(levelTextR);
			// Right-aligns the label 10 px from the edge by measuring its padded box; only the box
			// width is read, so the actor's position at that moment does not matter.
			levelText.getPosition().x = ActorRenderer.SCREEN_SIZE.width -
				levelTextR.getVisibleArea(levelText).width - 10;
			levelText.getPosition().y = 10;
			world.addActor(levelText);

			// add and initialize any world 'repulsors'
			Actor mouseUser = new Actor();
			mouseUser.getPosition().x = mousePoint.x;
			mouseUser.getPosition().y = mousePoint.y;
			// From here mousePoint refers to the Point returned by the mouse actor's getPosition,
			// the object MoveWithMouse writes into, and the LevelInitActions below receive it.
			mousePoint = mouseUser.getPosition();
			mouseUser.setRenderer(new SquareRenderer(
				new Dimension(20, 20),
				Color.RED, null
			));
			mouseUser.addAction(new RepulseAction(6000.0));
			mouseUser.setZOrder(100);
			world.addActor(mouseUser);

			// set up the the mouse motion handler to listen for all
			// mouse motion, anywhere in the window.
			world.getInputRegistry().getMouseMapper().addGlobalMouseMovedListener(
				mouseUser, new MoveWithMouse());



			// Prepare for a lose game condition
			List<Actor> loseGameActors = new ArrayList<Actor>();
			Background loseBackground = new Background();
			loseBackground.getPosition().x = 0;
			loseBackground.getPosition().y = 0;
			loseBackground.setZOrder(-101);
			loseBackground.setRenderer(new BackgroundRenderer(new Color(64, 0, 0)));
			loseGameActors.add(loseBackground);
			Actor loseText = new Actor();
			loseText.getPosition().x = ActorRenderer.SCREEN_SIZE.width / 2;
			loseText.getPosition().y = ActorRenderer.SCREEN_SIZE.height / 2;
			loseText.setZOrder(Integer.MAX_VALUE);
			loseText.setRenderer(new CenterTextRenderer("You made it to level " + level + ".  Click to restart.",
				null,
				Color.DARK_GRAY, Color.CYAN, 18, 16));
			MouseActionAction iaa = new MouseActionAction();
			world.getInputRegistry().getMouseMapper().addMouseClickListener(
				loseText, iaa);
			loseText.addAction(iaa);
			// Clicking the lose text restarts at level 1, passing on the mouse square's position.
			loseText.addAction(new LevelInitAction(1, mousePoint));
			loseGameActors.add(loseText);



			// Prepare for a win game condition
			Actor winGameActor = new Actor();
			// Winning a level means outlasting the countdown; this actor then starts the next
			// level, which has one more ball.
			winGameActor.addAction(new LevelInitAction(level + 1, mousePoint));
			List<Actor> winGameActors = new ArrayList<Actor>();
			winGameActors.add(winGameActor);



			// Add the square that the objectives must not reach
			Actor winSquare = new Actor();
			// Centres the 60x60 square; for a screen 500 wide, x = (500 - 60) / 2 = 220.
			winSquare.getPosition().x = (ActorRenderer.SCREEN_SIZE.width - 60) / 2;
			winSquare.getPosition().y = (ActorRenderer.SCREEN_SIZE.height - 60) / 2;
			winSquare.setZOrder(-1000);
			winSquare.setRenderer(new SquareRenderer(
				new Dimension(60, 60),
				Color.DARK_GRAY, null
			));
			// The Rectangle constructor copies the position, so the watched area is fixed when
			// created; WhenContainsAction finishes once any ball is visible in it, and the
			// EndGameAction added next shows the lose screen.
			winSquare.addAction(new WhenContainsAction(new Rectangle(winSquare.getPosition(),
				new Dimension(60, 60))));
			winSquare.addAction(new EndGameAction(loseGameActors));
			world.addActor(winSquare);

			// add one objective for each level
			for (int objCount = 0; objCount < level; objCount++) {
				Actor objective = new Actor();
				setBallStartPosition(objective, level, objCount);
				objective.setZOrder(1 + objCount);
				objective.setRenderer(new SquareRenderer(
					new Dimension(10, 10),
					Color.BLUE, null
				));
				// moves toward the center of the screen
				BallMovementAction bma = new BallMovementAction(
					1.2,
					0,
					0, 0,
					2.5,
					new Point(
						ActorRenderer.SCREEN_SIZE.width / 2,
						ActorRenderer.SCREEN_SIZE.height / 2
					));
				// The attribute value is the mover itself: RepulseAction reads it back as a
				// BallMovementAction, and WhenContainsAction uses its presence to recognise balls.
				objective.setAttribute(REPULSABLE, bma);
				objective.addAction(bma);
				world.addActor(objective);
			}

			// start a timer.
			Actor timer = new Actor();
			timer.getPosition().x = 10;
			timer.getPosition().y = 10;
			timer.setZOrder(-100);
			// Counts from 999; TimeRenderer shows the value, and the EndGameAction added after it
			// moves to the next level.
			CountdownAction countdown = new CountdownAction(999);
			timer.setRenderer(new TimeRenderer(countdown));
			timer.addAction(countdown);
			timer.addAction(new EndGameAction(winGameActors));
			world.addActor(timer);

			return false; // one time action only.
		}
	}




	// Action that finishes once any repulsable actor is visible in the
	// given area.
	static class WhenContainsAction
			implements Action
	{
		private final Rectangle size;


		WhenContainsAction(Rectangle size) {
			this.size = size;
		}


		public boolean perform(Actor a) {
			for (Actor act : a.getWorld().getActors()) {
				if (act.getAttribute(REPULSABLE) != null &&
						act.isVisible(size))
				{
					return false;
				}
			}

			return true; // keep watching
		}
	}


	/**
	 * Replaces the entire world, including the actor running this action, with the prepared
	 * actors; returns false so it runs once.
	 */
	static class EndGameAction
			implements Action
	{
		List<Actor> next;


		EndGameAction(List<Actor> n) {
			next = n;
		}


		public boolean perform(Actor a) {
			World w = a.getWorld();
			for (Actor other : w.getActors()) {
				w.removeActor(other);
			}

			for (Actor n : next) {
				w.addActor(n);
			}

			return false;
		}
	}




	/**
	 * Sets the start location of an objective on the screen edge, using one
	 * of 12 layouts chosen by <i>level % 12</i>.
	 */
	static void setBallStartPosition(Actor objective, int level, int objCount)
	{
		// objectives of the same level are spaced 12px apart.
		int incr = 12 * objCount;
		// Three layouts per edge: 0 to 2 top (left, right, middle), 3 to 5 left, 6 to 8 bottom, 9
		// to 11 right; level 5, ball 2 gives incr 24, x 0 and y height/2 - 24.
		switch (level % 12) {
			case 0:
				objective.getPosition().x = incr;
				objective.getPosition().y = 0;
				break;
			case 1:
				objective.getPosition().x = ActorRenderer.SCREEN_SIZE.width - incr;
				objective.getPosition().y = 0;
				break;
			case 2:
				objective.getPosition().x = ActorRenderer.SCREEN_SIZE.width / 2 - incr;
				objective.getPosition().y = 0;
				break;
			case 3:
				objective.getPosition().x = 0;
				objective.getPosition().y = incr;
				break;
			case 4:
				objective.getPosition().x = 0;
				objective.getPosition().y = ActorRenderer.SCREEN_SIZE.height - incr;
				break;
			case 5:
				objective.getPosition().x = 0;
				objective.getPosition().y = ActorRenderer.SCREEN_SIZE.height / 2 - incr;
				break;
			case 6:
				objective.getPosition().x = incr;
				objective.getPosition().y = ActorRenderer.SCREEN_SIZE.height;
				break;
			case 7:
				objective.getPosition().x = ActorRenderer.SCREEN_SIZE.width - incr;
				objective.getPosition().y = ActorRenderer.SCREEN_SIZE.height;
				break;
			case 8:
				objective.getPosition().x = ActorRenderer.SCREEN_SIZE.width / 2 - incr;
				objective.getPosition().y = ActorRenderer.SCREEN_SIZE.height;
				break;
			case 9:
				objective.getPosition().x = ActorRenderer.SCREEN_SIZE.width;
				objective.getPosition().y = incr;
				break;
			case 10:
				objective.getPosition().x = ActorRenderer.SCREEN_SIZE.width;
				objective.getPosition().y = ActorRenderer.SCREEN_SIZE.height - incr;
				break;
			case 11:
				objective.getPosition().x = ActorRenderer.SCREEN_SIZE.width;
				objective.getPosition().y = ActorRenderer.SCREEN_SIZE.height / 2 - incr;
				break;
			default:
				// shouldn't happen
				break;
		}
	}




	// Main -------------------------------------------------------
	public static void main(String[] args) throws InterruptedException
	{
		JFrame frame = new JFrame("Dont Reach Zero!");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setLayout(new BorderLayout());

		// The world is set up before the buffer is added to the frame, so the first frame already
		// holds the start actor.
		DontReachZero drz = new DontReachZero();
		drz.setupWorld();

		frame.getContentPane().add(drz.buffer, BorderLayout.CENTER);

		// The frame is packed and then forced to 500x500; the world starts only after the frame is
		// visible.
		frame.pack();
		frame.setSize(500, 500);
		frame.setVisible(true);

		drz.startWorld();
	}
}
