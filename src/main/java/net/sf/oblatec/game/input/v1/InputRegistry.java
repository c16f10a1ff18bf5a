package net.sf.oblatec.game.input.v1;

/**
 * Gives access to the keyboard and mouse mappers of a world.
 */
public interface InputRegistry {
	
	/**
	 * @return the key mapper, or <code>null</code> if none was set
	 */
	public KeyMapper getKeyMapper ();
	
	
	/**
	 * @return the mouse mapper, or <code>null</code> if none was set
	 */
	public MouseMapper getMouseMapper ();
}
