/*
 * Shows a single logo sprite centred on a filled screen and, once enough ticks have passed,
 * replaces itself with a new main menu.
 */
package com.ly.a12.display;

import android.opengl.GLES10;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetor.framework.Draw;
import com.obvetor.framework.Sprite;
import com.obvetor.framework.TextRenderer;
import com.ly.a12.MainActivity;

public final class LogoScreen extends BaseScreen {
    private int frameCount;
    private Sprite[] logoImages;

    @Override
    public final void load() {
        // With frameCount 1 there is one image, Logo/Logo0.png, loaded here and released in
        // dispose().
        this.frameCount = 1;
        this.logoImages = new Sprite[this.frameCount];
        for (int i = 0; i < this.frameCount; i++) {
            this.logoImages[i] = Draw.loadSprite("Logo/Logo" + i + ".png", GLES10.GL_LINEAR);
        }
    }

    @Override
    public final void onKey(KeyEvent keyEvent) {
    }

    @Override
    public final void onTouch(MotionEvent motionEvent) {
    }

    @Override
    public final void draw(TextRenderer textRenderer) {
        Draw.fillScreen(textRenderer, -1);
        textRenderer.drawSprite(this.logoImages[0], 400, 240, 65552);
    }

    @Override
    public final void dispose() {
        for (int i = 0; i < this.logoImages.length; i++) {
            this.logoImages[i].release();
            this.logoImages[i] = null;
        }
    }

    @Override
    public final void tick() {
        this.timer++;
        // timer rises once per tick, and from the 29th tick on a fresh MainMenuScreen is
        // requested.
        if (this.timer > 28) {
            MainActivity.getCurrentView().setScreen(new MainMenuScreen());
        }
    }
}
