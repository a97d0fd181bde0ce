package com.ly.a12.game;

public final class Params {
	public int value;
	public int offset;
	public int speed;
	public boolean leaving;
	public boolean active;
	public int targetScale;
	public int ticks;
	public int bounce;
	public int alpha;
	public int scale;
	
	/**
	 * Starts at scale 60 growing to 120, speed and bounce 60, fully opaque, not active and not
	 * leaving.
	 */
	public Params(){
		speed = 60;
		targetScale = 120;
		leaving = false;
		alpha = 255;
		bounce = 60;
		active = false;
		scale = 60;
	}
}
