/*
 * Builds a test scene of actors placed by polar coordinates around the screen centre: a red centre
 * dot, ten blue ring dots that spin and pulse in radius, twenty green satellites, and curved
 * arrowed links between them. Each moving actor keeps a PolarCoordinates under the "pc" attribute,
 * and every change to its angle or radius rewrites the actor's screen position and decal size
 * through convertHPolar. Link actors keep an EdgeData under "edge"; UpdateEdgeAction refreshes its
 * curve directions and strengths each step, and PCJoinRenderer combines them with both endpoints'
 * positions to draw a cubic curve with an arrowhead. createState hands every actor to an
 * AddEverythingAction on a fresh ClassicState.
 */
package net.sf.oblatec.games.mg.v3.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import net.sf.oblatec.game.world.v1.Action;
import net.sf.oblatec.game.world.v1.Actor;
import net.sf.oblatec.game.world.v1.ActorRenderer;
import net.sf.oblatec.game.world.v1.Background;
import net.sf.oblatec.game.world.v1.World;
import net.sf.oblatec.game.world.v1.action.MultipleAllActions;
import net.sf.oblatec.game.world.v1.decal.ActorDecalRenderer;
import net.sf.oblatec.game.world.v1.decal.Decal;
import net.sf.oblatec.game.world.v1.decal.ShapeDecal;
import net.sf.oblatec.game.animation.v1.renderer.RectangleRenderer;
import net.sf.oblatec.game.world.v1.renderer.RenderPieceRenderer;
import net.sf.oblatec.game.world.v1.state.ClassicState;
import net.sf.oblatec.game.world.v1.state.State;
import net.sf.oblatec.games.mg.v3.gui.actions.AddEverythingAction;

/***
 * More polar coordinate stuff.
 */
public class TestObjRotateState
	implements StateFactory
{
	/**
	 * Attribute key for an actor's PolarCoordinates; RotateAction and RadiusAdjustAction cast
	 * whatever is stored here, so every actor given those actions must carry it.
	 */
	static final String POLAR_COORDINATE_DATA = "pc";
	static final String EDGE_DATA = "edge";
	
	static final double CIRCLE_RADS = 2 * Math.PI;
	/**
	 * Screen centre; convertHPolar scales offsets by these, so one polar radius covers a fraction
	 * of the half-width horizontally and of the half-height vertically.
	 */
	static final double CENTER_X = ActorRenderer.SCREEN_SIZE.getCenterX();
	static final double CENTER_Y = ActorRenderer.SCREEN_SIZE.getCenterY();
	static final double EPSILON = 0.09;
	/**
	 * Distance, in target radii, between the target circle's rim and the point where the link
	 * curve stops, leaving room for the arrowhead.
	 */
	static final double ARROW_HEIGHT_TO_RADIUS_RATIO = 0.75;
	static final double ARROW_WIDTH_TO_RADIUS_RATIO = 0.5;
	
	public State createState(World world, GameData data)
	{
		Skin skin = data.skin;
		final ClassicState ret = new ClassicState("test");
		List<Actor> actors = new ArrayList<Actor>();
		
		Background bg;
		List<Action> actions = new ArrayList<Action>();
		
		bg = new Background("bg");
		bg.setRenderer(new RenderPieceRenderer<>(new RectangleRenderer(Color.WHITE, ActorRenderer.SCREEN_SIZE.getSize())));
		bg.setZOrder(-10000);
		actors.add(bg);
		
		final Actor center;
		final PolarCoordinates pc;
		{
			center = new Actor("center");
			center.setZOrder(10000);
			CircleDecal d = new CircleDecal();
			d.baseColor = Color.RED;
			d.doFill = true;
			center.setRenderer(new ActorDecalRenderer(new Decal[] { d }));
			
			// Radius 0.1 gives convertHPolar a factor of 1/1.1, about 0.909, so the dot sits about
			// 9% of the half-screen from the centre with size about 36.4.
			pc = new PolarCoordinates(center, d, 40);
			pc.setRadius(0.1);
			center.setAttribute(POLAR_COORDINATE_DATA, pc);
			center.addAction(new RotateAction(1/260. * CIRCLE_RADS));
			actors.add(center);
		}

		Actor aa;
		
		Actor[] outers = new Actor[10];
		for (int i = 0; i < outers.length; i++)
		{
			aa = new Actor("radial "+i);
			aa.setZOrder(100);
			CircleDecal ad = new CircleDecal();
			ad.baseColor = Color.BLUE;
			ad.doFill = true;
			aa.setRenderer(new ActorDecalRenderer(new Decal[] { ad }));
			
			PolarCoordinates apc = new PolarCoordinates(aa, ad, 40);
			// Starts at 6 for i=0 and falls to about 3.43 for i=9; RadiusAdjustAction then moves
			// it between 0.3 and 6 in steps of 0.05.
			apc.setRadius(2+20.0/(i+5));
			apc.setTheta(i * CIRCLE_RADS / outers.length);
			aa.setAttribute(POLAR_COORDINATE_DATA, apc);
			aa.addAction(new MultipleAllActions(new Action[] {
				new RotateAction(1/360. * CIRCLE_RADS),
				new RadiusAdjustAction(0.3, 6, 0.05),
			}));
			actors.add(aa);
			outers[i] = aa;
		}
		// One renderer and one action are shared by every link, since all per-link data lives in
		// each link actor's EdgeData.
		PCJoinRenderer jr = new PCJoinRenderer();
		UpdateEdgeAction uea = new UpdateEdgeAction();
		for (int i = 0; i < outers.length; i++)
		{
			PolarCoordinates apc = outers[i].getAttribute(
				POLAR_COORDINATE_DATA, PolarCoordinates.class);
			
			Actor aA = new Actor("link a "+i);
			aA.setZOrder(-10);
			// Source is the ring dot and target the centre, so the arrow points inward; links b
			// and c below point from the ring dot one and three places ahead back to dot i.
			aA.setAttribute(EDGE_DATA, new EdgeData(apc, pc));
			aA.setRenderer(jr);
			aA.addAction(uea);
			actors.add(aA);
			
			Actor aB = new Actor("link b "+i);
			aB.setZOrder(-10);
			aB.setAttribute(EDGE_DATA, new EdgeData(
				outers[(i+1) % outers.length].getAttribute(POLAR_COORDINATE_DATA, PolarCoordinates.class),
				apc));
			aB.setRenderer(jr);
			aB.addAction(uea);
			actors.add(aB);
			
			Actor aC = new Actor("link c "+i);
			aC.setZOrder(-10);
			aC.setAttribute(EDGE_DATA, new EdgeData(
				outers[(i+3) % outers.length].getAttribute(POLAR_COORDINATE_DATA, PolarCoordinates.class),
				apc));
			aC.setRenderer(jr);
			aC.addAction(uea);
			actors.add(aC);
		}
		
		Actor c, l;
		
		for (int i = 0; i < outers.length; i++)
		{
			PolarCoordinates apc = outers[i].getAttribute(
				POLAR_COORDINATE_DATA, PolarCoordinates.class);
			
			c = new Actor("sub 1 "+i);
			c.setZOrder(100);
			CircleDecal ad = new CircleDecal();
			ad.baseColor = Color.GREEN;
			ad.doFill = true;
			c.setRenderer(new ActorDecalRenderer(new Decal[] { ad }));
			PolarCoordinates apcx = new PolarCoordinates(c, ad, 40);	
			apcx.setRadius(10);
			// Satellites sit 18 degrees either side of their ring dot at radius 10, which puts
			// them near the screen edge with size 40/11, about 3.6.
			apcx.setTheta(apc.getTheta() - Math.PI * 1 / 10.);
			c.setAttribute(POLAR_COORDINATE_DATA, apcx);
			c.addAction(new RotateAction(1/360. * CIRCLE_RADS));
			actors.add(c);

			l = new Actor("link s1 "+i);
			l.setZOrder(-10);
			l.setAttribute(EDGE_DATA, new EdgeData(apcx, apc));
			l.setRenderer(jr);
			l.addAction(uea);
			actors.add(l);

			// other direction
			c = new Actor("sub 2 "+i);
			c.setZOrder(100);
			ad = new CircleDecal();
			ad.baseColor = Color.GREEN;
			ad.doFill = true;
			c.setRenderer(new ActorDecalRenderer(new Decal[] { ad }));
			apcx = new PolarCoordinates(c, ad, 40);	
			apcx.setRadius(10);
			apcx.setTheta(apc.getTheta() + Math.PI * 1 / 10.);
			c.setAttribute(POLAR_COORDINATE_DATA, apcx);
			c.addAction(new RotateAction(1/360. * CIRCLE_RADS));
			actors.add(c);

			l = new Actor("link s2 "+i);
			l.setZOrder(-10);
			l.setAttribute(EDGE_DATA, new EdgeData(apcx, apc));
			l.setRenderer(jr);
			l.addAction(uea);
			actors.add(l);
		}
		

		ret.addAction(new AddEverythingAction(actions, actors));
		return ret;
	}
	
	static class CircleDecal
		extends ShapeDecal
	{
		/**
		 * Uses the width and height that PolarCoordinates.updatePosition writes, so the circle
		 * follows the size computed for the current radius.
		 */
		protected Shape createShape(double x0, double y0)
		{
			return new Ellipse2D.Double(x0, y0, width, height);
		}
	}
	
	static class RotateAction
		implements Action
	{
		final double dt;
		
		RotateAction(double dt)
		{
			this.dt = dt;
		}
		
		public boolean perform(Actor actor)
		{
			// A missing attribute leaves pc null and the next call throws NullPointerException.
			PolarCoordinates pc = (PolarCoordinates) actor.getAttribute(POLAR_COORDINATE_DATA);
			pc.adjustTheta(dt);
			return true;
		}
	}
	
	static class UpdateEdgeAction
		implements Action
	{
		public boolean perform(Actor actor)
		{
			EdgeData ed = (EdgeData) actor.getAttribute(EDGE_DATA);
			ed.fixTheta();
			return true;
		}
	}	
	
	static class RadiusAdjustAction
		implements Action
	{
		final double rMin;
		final double rMax;
		/**
		 * Not final because its sign flips at each bound; each ring dot gets its own instance, so
		 * each bounces on its own.
		 */
		double rSpeed;
		
		RadiusAdjustAction(double rMin, double rMax, double rSpeed)
		{
			this.rMin = rMin;
			this.rMax = rMax;
			this.rSpeed = rSpeed;
		}
		
		public boolean perform(Actor actor)
		{
			PolarCoordinates pc = (PolarCoordinates) actor.getAttribute(POLAR_COORDINATE_DATA);
			double r = pc.getRadius();
			// Out-of-range radii are clamped and reversed without adding a step, so the radius can
			// overshoot by up to one step first: 5.98 grows to 6.03, and the next call sets it to
			// 6 and the speed to -0.05.
			if (r < rMin)
			{
				rSpeed = Math.abs(rSpeed);
				r = rMin;
			} else if (r > rMax)
			{
				rSpeed = -Math.abs(rSpeed);
				r = rMax;
			} else
				r += rSpeed;
			pc.setRadius(r);
			return true;
		}
	}
	
	/**
	 * Holds one actor's angle, kept in [0, 2π), and non-negative radius; every setter pushes the
	 * resulting position and size into the actor and its decal.
	 */
	static class PolarCoordinates
	{
		private final Actor actor;
		private final Decal decal;
		private final double baseSize;
		
		private double theta;
		private double radius;
		
		PolarCoordinates(Actor actor, Decal decal, double baseSize)
		{
			this.actor = actor;
			this.decal = decal;
			this.baseSize = baseSize;
		}
		
		public double getRadius()
		{
			return radius;
		}
		public double getTheta()
		{
			return theta;
		}
		public void setTheta(double theta)
		{
			// Floor-based wrap handles negative angles too: -0.5 gives q=-1 and a stored angle of
			// 2π-0.5, about 5.78.
			double q = Math.floor(theta / CIRCLE_RADS);
			this.theta = theta - q * CIRCLE_RADS;
			
			updatePosition();
		}
		public void adjustTheta(double dt)
		{
			setTheta(theta+dt);
		}
		public void setRadius(double radius)
		{
			// A negative radius is mirrored through the centre: radius -2 at angle 0 becomes
			// radius 2 at π. The radius is stored before setTheta so its updatePosition call
			// already sees the new value.
			if (radius < 0)
			{
				this.radius = -radius;
				setTheta(theta + Math.PI);
			} else
			{
				this.radius = radius;
				updatePosition();
			}
		}
		public void adjustRadius(double dr)
		{
			setRadius(radius+dr);
		}
		/**
		 * Writes into the Point2D returned by getPosition and casts the renderer to
		 * ActorDecalRenderer, so each actor given a PolarCoordinates needs that renderer type.
		 */
		private void updatePosition()
		{
			double size = convertHPolar(theta, radius, baseSize, actor.getPosition());
			
			decal.width = size;
			decal.height = size;
			
			((ActorDecalRenderer)actor.getRenderer()).updateBounds();
		}
	}
	
	/**
	 * Maps radius to a screen offset of 1 - 1/(1+radius) of the half-screen, so 0 is the centre
	 * and larger radii approach, but never reach, the edge while size shrinks to
	 * baseSize/(1+radius). The point is the decal's top-left corner, hence the minus half-size,
	 * and y is subtracted because screen y grows downward. Example: radius 1, angle 0, base 40
	 * gives size 20 and x = 1.5·CENTER_X - 10.
	 */
	final static double convertHPolar(double theta, double radius, double baseSize, Point2D point)
	{
		double r = 1 / (1+radius);
		double size = baseSize * r;
		double s2 = size/2;

		point.setLocation(
			CENTER_X * (1+(-r))* Math.cos(theta) - s2 + CENTER_X,
			CENTER_Y - CENTER_Y * (1+(-r))* Math.sin(theta) - s2 );
		
		return size;
	}
	
	static class EdgeData
	{
		private final PolarCoordinates src;
		private final PolarCoordinates target;
		
		double srcTheta;
		double srcStrength = 1;
		double targetTheta;
		double targetStrength = 1;
		
		EdgeData(PolarCoordinates source, PolarCoordinates destination)
		{
			// Null or identical endpoints are rejected with IllegalArgumentException.
			if (source == null || destination == null || source == destination)
				throw new IllegalArgumentException();
			src = source;
			target = destination;
			fixTheta();
		}
		
		/**
		 * Control directions run a quarter turn past each endpoint's angle, and strength is
		 * 10/radius but at least 50: radius 0.1 gives 100, radius 6 gives about 1.67, raised to
		 * 50.
		 */
		void fixTheta()
		{
			// this assumes that the direction is based on the target's
			// position, rather than the current location.
			srcTheta = src.theta + Math.PI/2;
			targetTheta = target.theta + Math.PI/2;
			
			srcStrength = 1 / src.radius * 10;
			targetStrength = 1 / target.radius * 10;
			
			if (srcStrength < 50) srcStrength = 50;
			if (targetStrength < 50) targetStrength = 50;
		}
	}
	
	/**
	 * Wraps the angle into [0, 2π) and returns 1 to 4 by which quarter turn it lies in; NaN fails
	 * every test and reaches the exception.
	 */
	static int getQuadrant(double theta)
	{
		double r = theta / CIRCLE_RADS;
		theta -= CIRCLE_RADS*Math.floor(r);
		if (theta >= 0 && theta < Math.PI/2)
		{
			return 1;
		} else if (theta >= Math.PI/2 && theta < Math.PI)
		{
			return 2;
		} else if (theta >= Math.PI && theta < 4.71238898038469)
		{
			return 3;
		} else if (theta < CIRCLE_RADS)
		{
			return 4;
		} else
			throw new IllegalStateException("Bad internal math");
	}
	
	static class PCJoinRenderer
		implements ActorRenderer
	{
		double quality = 2;
		
		Color color = Color.BLACK;
		Stroke stroke = new BasicStroke(2.5f);
		
		/**
		 * Links never report a hit, so pointer tests always fall through to the dots.
		 */
		public boolean containsPoint(Actor actor, Point2D point)
		{
			return false;
		}

		/**
		 * Bounds are the union of both endpoint actors' visible areas, which covers the curve's
		 * ends.
		 */
		public Rectangle getVisibleArea(Actor actor)
		{
			EdgeData ed = actor.getAttribute(EDGE_DATA, EdgeData.class);
			Actor a1 = ed.src.actor;
			Actor a2 = ed.target.actor;
			Rectangle r = a1.getRenderer().getVisibleArea(a1);
			r.add( a2.getRenderer().getVisibleArea(a2) );
			return r;
		}

		public void render(Actor actor, Graphics2D g)
		{
			// The stroke is restored at the end; the colour set next is left on the graphics
			// context.
			Stroke s = g.getStroke();
			g.setStroke(stroke);
			g.setColor(color);
			EdgeData ed = actor.getAttribute(EDGE_DATA, EdgeData.class);
			Actor a1 = ed.src.actor;
			Actor a2 = ed.target.actor;
			
			Point2D p1 = a1.getPosition();
			Point2D p2 = a2.getPosition();
			
			double srcNormalX = Math.cos(ed.srcTheta);
			double srcNormalY = Math.sin(ed.srcTheta);
			double targetNormalX = Math.cos(ed.targetTheta);
			double targetNormalY = Math.sin(ed.targetTheta);
			
			// Position is the decal's top-left corner, so adding r1 reaches the circle centre and
			// the normal term moves out to the rim along the control direction.
			double r1 = ed.src.decal.width/2;
			double x1 = p1.getX() + r1 + srcNormalX * r1;
			double y1 = p1.getY() + r1 + srcNormalY * r1;

			double r2 = ed.target.decal.width/2;
			// The end point is pushed 1.75 radii from the centre, 0.75 radii beyond the rim, where
			// the arrowhead's base sits.
			double x2 = p2.getX() + r2 + targetNormalX * r2 * (1 + ARROW_HEIGHT_TO_RADIUS_RATIO);
			double y2 = p2.getY() + r2 + targetNormalY * r2 * (1 + ARROW_HEIGHT_TO_RADIUS_RATIO);
			
			// Control points push each end outward along its direction by its strength, bending
			// the curve more for dots nearer the centre.
			CubicCurve2D path = new CubicCurve2D.Double(
				x1, y1,
				x1 + srcNormalX * ed.srcStrength,
				y1 + srcNormalY * ed.srcStrength,
				x2 + targetNormalX * ed.targetStrength,
				y2 + targetNormalY * ed.targetStrength,
				x2, y2);
			
			g.draw(path);
			
			int[] arrowX = new int[3];
			int[] arrowY = new int[3];
			arrowX[0] = (int) (p2.getX() + r2 + targetNormalX * r2 * 1); // arrow tip at the edge of the circle
			arrowY[0] = (int) (p2.getY() + r2 + targetNormalY * r2 * 1);
			// The target direction turned a quarter turn and scaled to half a radius gives the
			// offset from the curve end to each base corner of the arrowhead.
			double adx = targetNormalY * r2 * ARROW_WIDTH_TO_RADIUS_RATIO;
			double ady = -targetNormalX * r2 * ARROW_WIDTH_TO_RADIUS_RATIO;
			arrowX[1] = (int)(x2 + adx);
			arrowY[1] = (int)(y2 + ady);
			arrowX[2] = (int)(x2 - adx);
			arrowY[2] = (int)(y2 - ady);
			
			// Corners are truncated to whole pixels by the int casts above.
			g.fillPolygon(arrowX, arrowY, 3);
			
			g.setStroke(s);
		}
		
	}
}
