/*
 * Shows an error by handing it to the error renderer and adding a background actor at the origin
 * that draws with that renderer.
 */
package net.sf.oblatec.game.world.v1.impl;

import net.sf.oblatec.game.world.v1.Background;
import net.sf.oblatec.game.world.v1.OnErrorAction;
import net.sf.oblatec.game.world.v1.World;

/**
 * Places the {@link ErrorRenderer} into the world.
 */
public class DefaultOnErrorAction implements OnErrorAction {
	
	
	private final ErrorRenderer renderer;


	/**
	 * @param renderer not {@code null}.
	 */
	public DefaultOnErrorAction(ErrorRenderer renderer) {
		this.renderer = renderer;
	}


	@Override
	public void perform(World w, Throwable t) {
		renderer.setError(t);
		Background b = new Background();
		b.getPosition().setLocation(0,0);
		b.setRenderer(renderer);
		// The largest possible z-order gives this background the highest z-order of any actor.
		b.setZOrder(Integer.MAX_VALUE);
		w.addActor(b);
	}
	
}
