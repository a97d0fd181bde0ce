/*
 * Plays one success animation from MainGameScreen.successAnims at a random spot and stops drawing
 * it once it ends.
 */
package com.ly.a12.game;

import com.obvetor.framework.TextRenderer;
import com.ly.a12.display.MainGameScreen;
import com.ly.a12.util.MathUtil;

public final class Particle {
	private int slot;
	private int drawX, drawY;
	/**
	 * Starts at 0, so the animation plays at once; 1 means it has finished.
	 */
	public int state;
	/**
	 * Shared across all particles; its parity alternates spawns between the x 300–450 and 450–600
	 * bands, with y always 350–650, so the first spawn goes left and the second right.
	 */
	public static int spawnCount;
	
	public Particle(int slot){
		switch(Particle.spawnCount % 2){
		case 0:
			this.drawX = MathUtil.random(300, 450);
			this.drawY = MathUtil.random(350, 650);
			break;
		case 1:
			this.drawX = MathUtil.random(450, 600);
			this.drawY = MathUtil.random(350, 650);
			break;
		}
		Particle.spawnCount++;
		this.slot = slot;
		MainGameScreen.successAnims[this.slot].start(0, 1);
	}
	
	public final void update(){
		switch (state){
		case 0:
			if (MainGameScreen.successAnims[slot].isActive()){
				MainGameScreen.successAnims[slot].advance();
			} else {
				state = 1;
			}
			break;
		}
	}
	
	public final void draw(TextRenderer text){
		switch (state){
		case 0:
			MainGameScreen.successAnims[slot].draw(text, drawX, drawY);
			break;
		}
	}
}
