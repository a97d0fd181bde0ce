/*
 * Plays one sprite animation from MainGameScreen.spriteAnims at a fixed spot, picked by the node's
 * first value, which counts from 1.
 */
package com.ly.a12.game;

import com.obvetor.framework.TextRenderer;
import com.ly.a12.display.MainGameScreen;

public final class Effect {
	private int x, y;
	private int drawX, drawY;
	private int effectIndex;
	private int delay;
	/**
	 * Starts at 0, where update and draw do nothing; they advance and draw only in state 1, and 2
	 * marks the end.
	 */
	public int state;
	
	public Effect(Node node, int x, int y){
		delay = 5;
		this.x = x;
		this.y = y;
		drawX = this.x;
		drawY = this.y;
		effectIndex = node.values[0];
		MainGameScreen.spriteAnims[effectIndex - 1].start(0, 1);
	}
	
	public final void update(){
		switch (state){
		case 1:
			if (MainGameScreen.spriteAnims[effectIndex - 1].isActive()){
				MainGameScreen.spriteAnims[effectIndex - 1].advance();
			} else {
				state = 2;
			}
			break;
		}
	}
	
	public final void draw(TextRenderer text){
		switch (state){
		case 1:
			MainGameScreen.spriteAnims[effectIndex - 1].draw(text, drawX, drawY);
			break;
		}
	}
}
