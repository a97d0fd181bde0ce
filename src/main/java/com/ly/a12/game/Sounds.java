/*
 * Asset paths for the two main-game music tracks, classic first, then arcade.
 */
package com.ly.a12.game;

public final class Sounds {
	public final static String[] paths = new String[]{
			"Sound/MainGame/classicMusic.ogg",
			"Sound/MainGame/ArcadeMusic.ogg",
	};
}
