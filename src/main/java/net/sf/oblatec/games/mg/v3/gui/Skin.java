package net.sf.oblatec.games.mg.v3.gui;

/**
 * The look of the game.
 */
public class Skin
{
}
