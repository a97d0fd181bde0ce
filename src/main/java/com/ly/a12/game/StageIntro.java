package com.ly.a12.game;

import com.obvetor.framework.Sprite;
import com.obvetor.framework.TextRenderer;
import com.ly.a12.anim.Animation;
import com.ly.a12.util.MathUtil;

public final class StageIntro extends Animation {
	private final static int STEP = 2;
	private final static int ROTATION = 3;
	private final static int ALPHA = 4;
	private final static int SCALE = 5;
	private final static int X = 6;
	private final static int Y = 7;
	
	// scale percent and alpha for each intro step
	public final static int[][] stageTable = new int[][]{
		{200, 32},
		{160, 96},
		{120, 160},
		{80, 224},
		{100, 255}
	};
	/**
	 * Only slots STEP through Y are used here, and all start at zero.
	 */
	private int param[];
	private float wobble;
	private float wobbleRate;
	private float scale;
	private float scaleRate;
	
	public StageIntro(){
		super();
		param = new int[11];
		for (int i = 0; i < 11; i++){
			param[i] = 0;
		}
	}
	
	public final void init(int x, int y){
		param[StageIntro.X] = x;
		param[StageIntro.Y] = y;
		// Start at a random point inside the bounce ranges used by advance.
		wobble = MathUtil.random(-10, 10);
		scale = MathUtil.random(95, 104) / 100.0F;
		wobbleRate = 0.3F;
		scaleRate = 0.003F;
	}
	
	@Override
	public final void load(){
		
	}
	
	public final void draw(TextRenderer text, Sprite sprite){
		text.setAlpha(param[StageIntro.ALPHA]);
		// Before the first advance STEP is 0, and -1 still passes this test, so the sprite draws
		// with scale and alpha 0.
		if (param[StageIntro.STEP] - 1 < stageTable.length){
			text.drawSpriteAlpha(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), param[StageIntro.X], param[StageIntro.Y], 0, param[StageIntro.ROTATION], param[StageIntro.SCALE], -1);
		} else if (paused){
			// anchored at the horizontal and vertical centre
			text.drawSprite(sprite, param[StageIntro.X], param[StageIntro.Y], 0x10 | 0x10000);
		} else {
			//wobble & scale
			text.drawSpriteAlpha(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), param[StageIntro.X], param[StageIntro.Y], 0, wobble, (int)(scale * 100), -1);
		}
		text.setAlpha(255);
	}
	
	public final void setPaused(boolean paused){
		this.paused = paused;
	}
	
	@Override
	public final void dispose(){
	}
	
	/**
	 * After this, draw, advance and isFinished throw because param is null.
	 */
	public final void release(){
		param = null;
	}
	
	/**
	 * Calls one to five step through stageTable rows, from 200% scale at alpha 32 to 100% at 255;
	 * later calls wobble.
	 */
	public final void advance(){
		param[StageIntro.STEP]++;
		if (param[StageIntro.STEP] - 1 < stageTable.length){
			param[StageIntro.SCALE] = stageTable[param[StageIntro.STEP] - 1][0];
			param[StageIntro.ALPHA] = stageTable[param[StageIntro.STEP] - 1][1];
		} else {
			if (!paused){
				// Rotation bounces about -10 to 10 by 0.3 and scale about 0.95 to 1.05 by 0.003; a
				// rate flips only after its bound is crossed, so a value overshoots by one step.
				wobble += wobbleRate;
				scale += scaleRate;
				//wobble
				if (wobble < -10.0F){
					wobbleRate = 0.3F;
				} else if (wobble > 10.0F){
					wobbleRate = -0.3F;
				}
				//scale
				if (scale < 0.95F){
					scaleRate = 0.003F;
				} else if (scale > 1.05F){
					scaleRate = -0.003F;
				}
			}
		}
	}
	
	/**
	 * True from the sixth advance on, when STEP becomes 6.
	 */
	public final boolean isFinished(){
		return param[StageIntro.STEP] > stageTable.length;
	}
}
