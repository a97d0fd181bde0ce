package com.ly.a12.game;

import com.obvetor.framework.Sprite;

public final class DrawInfo {
	public Sprite image;
	public String label;
	public int x, y;
	public int layer;
	public int speed;
	public int z;
	public int alpha;
	public boolean looping;
	public boolean visible;
	
	/**
	 * Defaults to visible, fully opaque and not looping, with speed 50.
	 */
	public DrawInfo(){
		speed = 50;
		looping = false;
		alpha = 255;
		visible = true;
	}
}
