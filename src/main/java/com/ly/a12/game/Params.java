package com.ly.a12.game;

public final class Params {
	public int level;
	public int mode;
	public int width;
	public boolean flipped;
	public boolean hidden;
	public int height;
	public int frame;
	public int spread;
	public int alpha;
	public int delay;
	
	/**
	 * Defaults to 60 by 120, fully opaque, shown and not flipped.
	 */
	public Params(){
		width = 60;
		height = 120;
		flipped = false;
		alpha = 255;
		spread = 60;
		hidden = false;
		delay = 60;
	}
}
