package com.ly.a12.game;

import com.obvetor.framework.Sprite;

public final class DrawInfo {
	public Sprite image;
	public String sound;
	public int x, y;
	public int rise;
	public int scale;
	public int targetScale;
	public int alpha;
	public boolean looping;
	public boolean visible;
	
	/**
	 * Defaults to visible, fully opaque and not looping, with scale 50.
	 */
	public DrawInfo(){
		scale = 50;
		looping = false;
		alpha = 255;
		visible = true;
	}
}
