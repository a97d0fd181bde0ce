/*
 * Shows an about page and a back button that returns to the screen that opened it. load must run
 * before draw or onTouch, because it builds the text walker, the button sprite and its hit box.
 * dispose frees them again. Pause and resume are passed on to the parent, so the parent stays in
 * step while this screen covers it.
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

public final class AboutScreen extends BaseScreen {

	private Box layout;

	private MapWalker aboutText;

	private Sprite backImage;

	public AboutScreen(BaseScreen parent) {
		this.parent = parent;
	}

	@Override
	public final void load() {
		backImage = Draw.loadSprite("Public/back.png", GLES10.GL_LINEAR);

		aboutText = new MapWalker(new MapData("About/about.anu", TextUtils.readLines("About/about.txt")));

		SoundManager.load("Sound/Public/Bt.ogg");

		layout = new Box();
		layout.width = backImage.getWidth();
		layout.height = backImage.getHeight();
		// The button is set in from the right and bottom edges of an 800x480 layout by eight times
		// the integer seventh of its width. For example, a 70-pixel-wide image gives an inset of
		// 80, so x is 720 and y is 400.
		layout.x = 800 - ((layout.width / 7) << 3);
		layout.y = 480 - ((layout.width / 7) << 3);

		active = false;
	}

	@Override
	public final void onKey(KeyEvent keyEvent) {

	}

	@Override
	public final void onTouch(MotionEvent motionEvent) {
		// Touches are ignored while active is set, and load clears it.
		if (active) {
			return;
		}

		int action = motionEvent.getAction();
		int lastX = (int) motionEvent.getX();
		int lastY = (int) motionEvent.getY();

		// The screen returns to the parent only when the finger lifts inside the button.
		if ((action == MotionEvent.ACTION_UP) && HitTest.inBox(lastX, lastY, layout)) {
			SoundManager.play("Sound/Public/Bt.ogg");
			pendingSwitch = true;
			MainActivity.getCurrentView().setScreen(parent);
		}

	}

	@Override
	public final void draw(TextRenderer gl2d) {
		aboutText.draw(gl2d, 400, 240);
		gl2d.drawSprite(backImage, layout.x, layout.y, 4097);
	}

	@Override
	public final void dispose() {
		aboutText.dispose();
		aboutText = null;
		backImage.release();
		backImage = null;

		MapRegistry.releaseExpired();
	}

	@Override
	public final void tick() {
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
