/*
 * Shows three toggles (sound, music, concussion) and a back button over the options animation.
 * Each release on a toggle flips its ScreenConfig flag and, for sound and music, sets the
 * SoundManager volume to 0 or 30; draw reads the same flags to show each toggle on or off.
 * Releasing the back button writes the volumes and flags to the "Options" preferences and returns
 * to the parent screen, which also receives pause and resume.
 */
package com.ly.a12.display;

import android.content.SharedPreferences;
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
import com.ly.a12.util.ScreenConfig;
import com.ly.a12.util.SoundManager;

public final class OptionsScreen extends BaseScreen {
    private MapWalker optionsAnim;
    /**
     * Back button hit box, placed toward the bottom-right in enter().
     */
    private Box backRect;
    private Sprite soundIcon;
    /**
     * Toggle rects 0 to 2 from optionsAnim, used both for hit tests and for drawing.
     */
    private int[][] buttonRects;
    private Sprite soundBg;
    private Sprite backImage;
    /**
     * 3 while the back button is held and 0 after release; it lowers the back image.
     */
    private int offsetY;

    public OptionsScreen(BaseScreen parent) {
        this.parent = parent;
    }

    @Override
    public final void load() {
        this.soundIcon = Draw.loadSprite("Options/BtSound.png", GLES10.GL_LINEAR);
        this.soundBg = Draw.loadSprite("Options/SoundBg.png", GLES10.GL_LINEAR);
        this.backImage = Draw.loadSprite("Public/back.png", GLES10.GL_LINEAR);
        this.optionsAnim = new MapWalker(new MapData("Options/Options.anu", TextUtils.readLines("Options/Options.txt")));
        SoundManager.load("Sound/Public/Bt.ogg");
    }

    @Override
    public final void onKey(KeyEvent keyEvent) {
    }

    @Override
    public final void onTouch(MotionEvent motionEvent) {
        if (!this.active) {
            int action = motionEvent.getAction();
            // The back test is separate from the toggle tests, so a touch on the back button still
            // reaches the checks below in the same event.
            if (HitTest.inBox((int) motionEvent.getX(), (int) motionEvent.getY(), this.backRect)) {
                if (action == MotionEvent.ACTION_UP) {
                    this.offsetY = 0;
                    SoundManager.play("Sound/Public/Bt.ogg");
                    // OptionsSound and OptionsMusic hold the two volumes, OptionsConcussion the
                    // concussion flag, OptionsYinxiao musicEnabled and OptionsMusic1 soundEnabled;
                    // commit() writes synchronously before the screen switch.
                    SharedPreferences.Editor edit = MainActivity.getSharedPrefs("Options").edit();
                    edit.putInt("OptionsSound", SoundManager.soundVolume);
                    edit.putInt("OptionsMusic", SoundManager.musicVolume);
                    edit.putBoolean("OptionsConcussion", ScreenConfig.concussionEnabled);
                    edit.putBoolean("OptionsYinxiao", ScreenConfig.musicEnabled);
                    edit.putBoolean("OptionsMusic1", ScreenConfig.soundEnabled);
                    edit.commit();
                    this.pendingSwitch = true;
                    MainActivity.getCurrentView().setScreen(this.parent);
                } else {
                    this.offsetY = 3;
                }
            }
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            // Only the first matching toggle reacts, and only on release. Turning sound off sets
            // volume 0 and turning it on sets 30, so any other volume is replaced by 30.
            if (HitTest.inRect(x, y, this.buttonRects[0][0], this.buttonRects[0][1], this.buttonRects[0][2], this.buttonRects[0][3])) {
                if (action == MotionEvent.ACTION_UP) {
                    SoundManager.play("Sound/Public/Bt.ogg");
                    if (ScreenConfig.soundEnabled) {
                        ScreenConfig.soundEnabled = false;
                        SoundManager.setSoundVolume(0);
                        return;
                    }
                    ScreenConfig.soundEnabled = true;
                    SoundManager.setSoundVolume(30);
                }
            } else if (HitTest.inRect(x, y, this.buttonRects[1][0], this.buttonRects[1][1], this.buttonRects[1][2], this.buttonRects[1][3])) {
                if (action == MotionEvent.ACTION_UP) {
                    SoundManager.play("Sound/Public/Bt.ogg");
                    if (ScreenConfig.musicEnabled) {
                        ScreenConfig.musicEnabled = false;
                        SoundManager.setMusicVolume(0);
                        return;
                    }
                    ScreenConfig.musicEnabled = true;
                    SoundManager.setMusicVolume(30);
                }
            } else if (HitTest.inRect(x, y, this.buttonRects[2][0], this.buttonRects[2][1], this.buttonRects[2][2], this.buttonRects[2][3]) && action == MotionEvent.ACTION_UP) {
                SoundManager.play("Sound/Public/Bt.ogg");
                if (ScreenConfig.concussionEnabled) {
                    ScreenConfig.concussionEnabled = false;
                } else {
                    ScreenConfig.concussionEnabled = true;
                }
            }
        }
    }

    @Override
    public final void draw(TextRenderer textRenderer) {
        if (!this.active) {
            this.optionsAnim.draw(textRenderer, 400, 240);
            textRenderer.drawSprite(this.backImage, this.backRect.x, this.backRect.y + this.offsetY, 4097);
            // An enabled toggle draws the background with the icon at the rect's right edge, while
            // a disabled one draws only the icon at the rect's left edge.
            if (ScreenConfig.soundEnabled) {
                textRenderer.drawSprite(this.soundBg, this.buttonRects[0][0], this.buttonRects[0][1], 4097);
                textRenderer.drawSprite(this.soundIcon, this.buttonRects[0][0] + this.buttonRects[0][2], this.buttonRects[0][1], 4352);
            } else {
                textRenderer.drawSprite(this.soundIcon, this.buttonRects[0][0], this.buttonRects[0][1], 4097);
            }
            if (ScreenConfig.musicEnabled) {
                textRenderer.drawSprite(this.soundBg, this.buttonRects[1][0], this.buttonRects[1][1], 4097);
                textRenderer.drawSprite(this.soundIcon, this.buttonRects[1][0] + this.buttonRects[1][2], this.buttonRects[1][1], 4352);
            } else {
                textRenderer.drawSprite(this.soundIcon, this.buttonRects[1][0], this.buttonRects[1][1], 4097);
            }
            if (ScreenConfig.concussionEnabled) {
                textRenderer.drawSprite(this.soundBg, this.buttonRects[2][0], this.buttonRects[2][1], 4097);
                textRenderer.drawSprite(this.soundIcon, this.buttonRects[2][0] + this.buttonRects[2][2], this.buttonRects[2][1], 4352);
                return;
            }
            textRenderer.drawSprite(this.soundIcon, this.buttonRects[2][0], this.buttonRects[2][1], 4097);
        }
    }

    @Override
    public final void dispose() {
        // Sprites and map data are released here; the rects are rebuilt by the next enter().
        this.buttonRects = null;
        this.soundIcon.release();
        this.soundBg.release();
        this.backImage.release();
        this.soundIcon = null;
        this.soundBg = null;
        this.backImage = null;
        this.optionsAnim.dispose();
        this.optionsAnim = null;
        MapRegistry.releaseExpired();
    }

    @Override
    public final void tick() {
    }

    @Override
    public final void onPause() {
        // Forwarding lets the parent, such as the main menu, pause and restart its music while
        // options are open.
        super.onPause();
        if (this.parent != null) {
            this.parent.onPause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.parent != null) {
            this.parent.onResume();
        }
    }

    @Override
    public final void enter() {
        super.enter();
        this.backRect = new Box();
        this.backRect.width = this.backImage.getWidth();
        this.backRect.height = this.backImage.getHeight();
        // Example: a 70-wide back image gives (70 / 7) << 3 = 80, so x = 720 and y = 400; a
        // 75-wide image also gives 80 because the division truncates.
        this.backRect.x = 800 - ((this.backRect.width / 7) << 3);
        this.backRect.y = 480 - ((this.backRect.width / 7) << 3);
        // Rects 0, 1 and 2 are the sound, music and concussion toggles. enter() needs load()
        // first for backImage and optionsAnim.
        this.buttonRects = new int[3][];
        for (int i = 0; i < 3; i++) {
            this.buttonRects[i] = this.optionsAnim.getSpriteRect(i);
        }
        // Input and drawing begin only once active is false.
        this.active = false;
    }

    @Override
    public final void exit() {
        super.exit();
    }
}
