/*
 * Callbacks a screen uses on its host view: redraw, quit, exit prompt, shake, vibration, pausing,
 * screen switching, GL-thread tasks and assets.
 */
package com.ly.a12.display;

import android.content.res.AssetManager;

import com.ly.a12.anim.Animation;

public interface GameHost {
    void redraw();

    void quit();

    void confirmExit();

    void shake();

    void runOnGLThread(Animation task, int code);

    void setPaused(boolean paused);

    void vibrate(long ms);

    void setScreen(BaseScreen screen);

    AssetManager getAssets();
}
