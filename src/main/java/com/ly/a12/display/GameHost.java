package com.ly.a12.display;

import android.content.res.AssetManager;

import com.ly.a12.anim.Animation;

/**
 * Host contract for screens covering lifecycle, effects, ticking and switching through setScreen.
 */
public interface GameHost {
    void release();

    void pause();

    void resume();

    void init();

    void playEffect(Animation animation, int n);

    void setPaused(boolean paused);

    void tick(long elapsedMs);

    void setScreen(BaseScreen screen);

    AssetManager getAssets2();
}
