/*
 * Holds a 1002 by 20 grid of ints and converts it to and from text, with rows split by ‖ and cells
 * by |.
 */
package com.ly.a12.game;

import com.ly.a12.util.StringUtil;

public final class LevelData {
	public static LevelData INSTANCE = new LevelData();
	public int[] sizes;
	public int[][] grid;
	
	/**
	 * Only text before the first # is parsed; each piece fills grid[i][j] in order, so grid must
	 * already be allocated.
	 */
	public static void load(String buffer){
		buffer = StringUtil.split(buffer, "#")[0];
		String[] cols = StringUtil.split(buffer, "‖");
		for (int i = 0; i < cols.length; i++){
			String[] rows = StringUtil.split(cols[i], "|");
			for (int j = 0; j < rows.length; j++){
				INSTANCE.grid[i][j] = Integer.parseInt(rows[j]);
			}
		}
	}
	
	public static String serialize(){
		StringBuffer levelBuf = new StringBuffer();
		for (int i = 0; i < 1002; i++){
			if (i > 0){
				levelBuf.append("‖");
			}
			for (int j = 0; j < 20; j++){
				if (j > 0){
					levelBuf.append("|");
				}
				levelBuf.append(INSTANCE.grid[i][j]);
			}
		}
		return levelBuf.toString();
	}
	
	/**
	 * Must run before load or serialize, because both index grid.
	 */
	public final void allocate(){
		sizes = new int[3];
		grid = new int[1002][20];
		grid[1001][17] = 20;
		grid[1001][18] = 10;
	}
}
