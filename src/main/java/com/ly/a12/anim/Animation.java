/*
 * Pausable animation base: starts unpaused with taskCode 0, and subclasses supply load and
 * dispose.
 */
package com.ly.a12.anim;

public abstract class Animation {
	public boolean paused;
	
	public Animation(){
		paused = false;
		taskCode = 0;
	}
	
	public abstract void load();
	public abstract void dispose();
	
	public int taskCode;
}
