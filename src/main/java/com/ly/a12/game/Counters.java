/*
 * Shared singleton of seven counters; reset installs a new zeroed array rather than clearing the
 * old one.
 */
package com.ly.a12.game;

public final class Counters {
	public static final Counters INSTANCE = new Counters();
	public int[] counters = new int[7];
	
	private Counters(){
	}
	
	public final void reset(){
		counters = new int[7];
	}
}
