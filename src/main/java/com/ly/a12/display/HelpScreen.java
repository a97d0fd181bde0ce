/*
 * Shows two help pages on an 800-pixel strip that scrolls by arrow spots or by dragging, plus a
 * back button that returns to the screen that opened it. load builds the sprites, the layout
 * walker, four rectangles and the back button's box. tick animates the arrow. onTouch updates
 * scrollX, showingPlay and dragDelta, and draw shifts every page sprite by scrollX plus dragDelta.
 * Pause and resume are passed on to the parent.
 */
package com.ly.a12.display;

import android.opengl.GLES10;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetor.framework.Draw;
import com.obvetor.framework.Sprite;
import com.obvetor.framework.TextRenderer;
import com.ly.a12.MainActivity;
import com.ly.a12.game.TextUtils;
import com.ly.a12.map.MapData;
import com.ly.a12.map.MapRegistry;
import com.ly.a12.map.MapWalker;
import com.ly.a12.util.Box;
import com.ly.a12.util.HitTest;
import com.ly.a12.util.SoundManager;

public final class HelpScreen extends BaseScreen {

	private Box layout;
	private MapWalker helpPage;
	private Sprite backImage;
	private Sprite proTitleImage;
	private Sprite playTitleImage;
	private Sprite proTextImage;
	private Sprite playTextImage;
	private Sprite leftArrowImage; // 左翻页
	private Sprite rightArrowImage; // 右翻页
	/**
	 * 0 while the first pair of page images is on screen, and -800 while the pair drawn 800
	 * further right is on screen.
	 */
	private int scrollX;
	private int ticks;
	private int iconOffset;

	private boolean dragging = false;
	/**
	 * Live drag distance from the touch-down x. It is clamped so the strip can only move toward
	 * the other page.
	 */
	private int dragDelta = 0;
	private int dragStartX;
	/**
	 * True while scrollX is -800. It chooses which arrow is drawn, which arrow spot responds and
	 * which drag direction is allowed.
	 */
	private boolean showingPlay;
	/**
	 * Layout rectangles read as x, y, width, height. Entries 0 and 1 anchor the titles and the
	 * texts, and entries 2 and 3 are the left and right arrow spots.
	 */
	private int[][] rects;

	public HelpScreen(BaseScreen parent) {
		this.parent = parent;

	}

	@Override
	public final void load() {
		backImage = Draw.loadSprite("Public/back.png", GLES10.GL_LINEAR);
		proTitleImage = Draw.loadSprite("Help/ProTitle.png", GLES10.GL_LINEAR);
		playTitleImage = Draw.loadSprite("Help/PlayTitle.png", GLES10.GL_LINEAR);
		proTextImage = Draw.loadSprite("Help/ProText.png", GLES10.GL_LINEAR);
		playTextImage = Draw.loadSprite("Help/PlayText.png", GLES10.GL_LINEAR);
		leftArrowImage = Draw.loadSprite("Honor/Left.png", GLES10.GL_LINEAR);
		rightArrowImage = Draw.loadSprite("Honor/Right.png", GLES10.GL_LINEAR);

		helpPage = new MapWalker(new MapData("Help/Help.anu", TextUtils.readLines("Help/Help.txt")));

		rects = new int[4][4];

		for (int i = 0; i < 4; i++) {
			rects[i] = helpPage.getSpriteRect(i);
		}

		layout = new Box();
		layout.width = backImage.getWidth();
		layout.height = backImage.getHeight();
		// Uses the same back-button inset as the about screen: eight times the integer seventh of
		// the width, from the right and bottom edges.
		layout.x = 800 - ((layout.width / 7) << 3);
		layout.y = 480 - ((layout.width / 7) << 3);
		active = false;

		SoundManager.load("Sound/Public/Bt.ogg");
	}

	@Override
	public final void onKey(KeyEvent keyEvent) {

	}

	@Override
	public final void onTouch(MotionEvent motionEvent) {
		if (active) {
			return;
		}

		int action = motionEvent.getAction();

		int touchX = (int) motionEvent.getX();
		int touchY = (int) motionEvent.getY();

		if (HitTest.inBox(touchX, touchY, layout) && (action == MotionEvent.ACTION_UP)) {
			SoundManager.play("Sound/Public/Bt.ogg");
			pendingSwitch = true;
			MainActivity.getCurrentView().setScreen(parent);
		} else if (HitTest.inRect(touchX, touchY, rects[2][0], rects[2][1], rects[2][2], rects[2][3])) {
			if (action == MotionEvent.ACTION_UP && showingPlay) {
				SoundManager.play("Sound/Public/Bt.ogg");
				scrollX += 800;
				showingPlay = false;
			}
		} else if (HitTest.inRect(touchX, touchY, rects[3][0], rects[3][1], rects[3][2], rects[3][3])) {
			if (action == MotionEvent.ACTION_UP && !showingPlay) {
				SoundManager.play("Sound/Public/Bt.ogg");
				scrollX -= 800;
				showingPlay = true;
			}
		} else {
			// A touch anywhere else drags the strip, and a release past 50 pixels changes page. On
			// the first page, dragging from x 600 to 500 gives -100 and scrolls to -800. On the
			// second page, only a rightward drag over 50 returns to 0, and anything shorter snaps
			// back.
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				dragging = true;
				dragStartX = (int) motionEvent.getX();
				break;
			case MotionEvent.ACTION_UP:
				if (showingPlay) {
					if (dragDelta <= 50) {
						scrollX = -800;
					} else {
						showingPlay = false;
						scrollX = 0;
					}

				} else if (Math.abs(dragDelta) > 50) {
					showingPlay = true;
					scrollX = -800;
				} else {
					scrollX = 0;
				}
				dragDelta = 0;
				dragging = false;

				break;
			case MotionEvent.ACTION_MOVE:

				if (dragging) {
					dragDelta = (int) motionEvent.getX() - dragStartX;
					if (showingPlay) {
						if (dragDelta < 0) {
							dragDelta = 0;
						}
					} else {
						if (dragDelta > 0) {
							dragDelta = 0;
						}

					}
				} else {
					// A move with no down before it, such as after a down on an arrow spot, starts
					// the drag from this point.
					dragging = true;
					dragStartX = (int) motionEvent.getX();
				}

				break;

			default:
				break;
			}

		}
		// A release over the back button or an arrow spot ends a drag as well.
		if (action == MotionEvent.ACTION_UP) {
			dragDelta = 0;
			dragging = false;
		}
	}

	@Override
	public final void draw(TextRenderer gl2d) {
		helpPage.draw(gl2d, 400, 240);

		if (showingPlay) {
			gl2d.drawSprite(leftArrowImage, rects[2][0] - iconOffset,
					rects[2][1], 4097);

		} else {
			gl2d.drawSprite(rightArrowImage, rects[3][0] + iconOffset,
					rects[3][1], 4097);

		}
		// The second pair of images sits 800 further right, so at scrollX -800 they land where the
		// first pair was.
		gl2d.drawSprite(playTitleImage, scrollX + rects[0][0] + dragDelta,
				rects[0][1], 4097);

		gl2d.drawSprite(proTitleImage, scrollX + rects[0][0] + 800 + dragDelta,
				rects[0][1], 4097);

		gl2d.drawSprite(playTextImage, scrollX + rects[1][0] + dragDelta,
				rects[1][1], 4097);

		gl2d.drawSprite(proTextImage, scrollX + rects[1][0] + 800 + dragDelta,
				rects[1][1], 4097);

		gl2d.drawSprite(backImage, layout.x, layout.y, 4097);
	}

	@Override
	public final void dispose() {
		helpPage.dispose();
		backImage.release();
		proTitleImage.release();
		playTitleImage.release();
		proTextImage.release();
		playTextImage.release();
		leftArrowImage.release();
		rightArrowImage.release();

		proTitleImage = null;
		backImage = null;
		playTitleImage = null;
		proTextImage = null;
		playTextImage = null;
		leftArrowImage = null;
		rightArrowImage = null;

		helpPage = null;

		MapRegistry.releaseExpired();
	}

	@Override
	public final void tick() {

		ticks++;
		// The arrow shifts 5 pixels every five updates: ticks 0–4 give 0, ticks 5–9 give 5. After
		// ticks overflows to negative, the remainder can be -1 and the offset keeps its last value.
		if (ticks / 5 % 2 == 0) {
			iconOffset = 0;
		} else if (ticks / 5 % 2 == 1) {
			iconOffset = 5;
		}

	}

	@Override
	public final void onPause() {

		super.onPause();

		if (parent != null) {
			parent.onPause();
		}
	}

	@Override
	public final void onResume() {

		super.onResume();

		if (parent != null) {
			parent.onResume();
		}
	}
}
