/*
 * Tree node with up to four children and seven int values.
 */
package com.ly.a12.game;

public final class Node {
	public int[] values;
	public Node[] children;
	
	public Node(){
		children = new Node[4];
		values = new int[7];
	}
}
