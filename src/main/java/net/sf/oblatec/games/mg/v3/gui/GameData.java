package net.sf.oblatec.games.mg.v3.gui;

/**
 * What a {@link StateFactory} is given to build a state from.
 */
public class GameData
{
	/**
	 * Null unless set, so factories must allow for a null skin.
	 */
	public Skin skin;
}
