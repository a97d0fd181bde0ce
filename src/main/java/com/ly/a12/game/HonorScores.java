/*
 * Keeps 64 honor scores in a static array and converts them to and from a pipe-separated string
 * such as "5|0|12|…".
 */
package com.ly.a12.game;

import com.ly.a12.util.StringUtil;

public final class HonorScores {
	public static int[] values;
	/**
	 * Must stay above INSTANCE: statics initialize in textual order, so the constructor sizes
	 * values from it.
	 */
	public static int capacity = 64;
	public static final HonorScores INSTANCE = new HonorScores();
	
	private HonorScores(){
		values = new int[capacity];
	}
	
	public static String serialize(){
		StringBuffer scoreBuf = new StringBuffer();
		for (int i = 0; i < capacity; i++){
			if (i > 0){
				scoreBuf.append("|");
			}
			scoreBuf.append(values[i]);
		}
		return scoreBuf.toString();
	}
	
	public static void deserialize(String scoreBuf){
		String[] s = StringUtil.split(scoreBuf, "|");
		for (int i = 0; i < s.length; i++){
			values[i] = Integer.parseInt(s[i]);
		}
	}
}
