package com.ly.a12.display;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetor.framework.TextRenderer;
import com.ly.a12.MainActivity;
import com.ly.a12.anim.Animation;
import com.ly.a12.util.ScreenConfig;

/**
 * Base for all screens. active stays true until a subclass finishes enter(); load() loads
 * resources and dispose() frees them.
 */
public abstract class BaseScreen extends Animation {
  public int state = 0;
  public int previousState = 0;
  public int timer = 0;
  public long lastTick = 0L;
  public boolean dirty = false;
  public BaseScreen parent = null;
  public boolean active = true;
  public boolean pendingSwitch = false;
  
  /**
   * Keeps the replaced state in previousState.
   */
  public final void setState(int v) {
    previousState = state;
    state = v;
  }
  
  public abstract void draw(TextRenderer renderer);
  
  public void enter() {
    // With useGL, loading goes through runOnGLThread code 16 instead of a direct load() call.
    if (ScreenConfig.useGL) {
      MainActivity.getCurrentView().runOnGLThread(this, 16);
    } else {
      load();
    }
  }
  
  public void exit() {
    // With useGL, freeing goes through runOnGLThread code 256 instead of a direct dispose() call.
    if (ScreenConfig.useGL) {
      MainActivity.getCurrentView().runOnGLThread(this, 256);
    } else {
      dispose();
    }
  }
  
  public abstract void onKey(KeyEvent e);
  
  public void onPause() {}
  
  public void onResume() {}
  
  public abstract void onTouch(MotionEvent e);
  
  public abstract void tick();
}
