/*
 * Runs the title menu. load() starts looping music and reads the menu animation, enter() builds
 * seven rects from it with one StageIntro per rect, and tick() plays the buttons' intro in
 * sequence in state 0 before moving to state 1. onTouch acts only in state 1: it presses the
 * button under the finger and, on release, opens the chosen sub-screen or the exit prompt. Music
 * pauses and resumes with the screen and stops in dispose().
 */
package com.ly.a12.display;

import android.opengl.GLES10;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetor.framework.Draw;
import com.obvetor.framework.Sprite;
import com.obvetor.framework.TextRenderer;
import com.ly.a12.MainActivity;
import com.ly.a12.game.StageIntro;
import com.ly.a12.game.TextUtils;
import com.ly.a12.map.MapData;
import com.ly.a12.map.MapRegistry;
import com.ly.a12.map.MapWalker;
import com.ly.a12.util.HitTest;
import com.ly.a12.util.SoundManager;

public final class MainMenuScreen extends BaseScreen {
    private MapWalker menuAnim;
    /**
     * Seven rects from menuAnim: 0 places the title and 1 to 6 the touchable slots, with slot 6
     * drawn as the plain exit image.
     */
    private int[][] buttonRects;
    /**
     * One StageIntro per rect, advanced every tick; onTouch pauses the one under a non-release
     * touch to show it pressed.
     */
    private StageIntro[] buttons;
    private Sprite titleImage;
    private Sprite startImage;
    private Sprite setImage;
    private Sprite helpImage;
    private Sprite aboutImage;
    private Sprite honorImage;
    private Sprite exitImage;
    /**
     * Counts buttons whose intro has finished in state 0; the intro ends when it reaches 6.
     */
    private int shownButtons;

    @Override
    public final void load() {
        this.titleImage = Draw.loadSprite("MainMenu/Title.png", GLES10.GL_LINEAR);
        this.startImage = Draw.loadSprite("MainMenu/start.png", GLES10.GL_LINEAR);
        this.setImage = Draw.loadSprite("MainMenu/set.png", GLES10.GL_LINEAR);
        this.helpImage = Draw.loadSprite("MainMenu/help.png", GLES10.GL_LINEAR);
        this.aboutImage = Draw.loadSprite("MainMenu/about.png", GLES10.GL_LINEAR);
        this.honorImage = Draw.loadSprite("MainMenu/honer.png", GLES10.GL_LINEAR);
        this.exitImage = Draw.loadSprite("MainMenu/exit.png", GLES10.GL_LINEAR);
        this.menuAnim = new MapWalker(new MapData("MainMenu/MainMenu.anu", TextUtils.readLines("MainMenu/MainMenu.txt")));
        // Looping music starts as soon as assets load; onResume restarts it and dispose stops it.
        SoundManager.play("Sound/Public/music.ogg", true);
        SoundManager.load("Sound/Public/Bt.ogg");
    }

    @Override
    public final void onKey(KeyEvent keyEvent) {
    }

    @Override
    public final void onTouch(MotionEvent motionEvent) {
        if (!this.active) {
            // Touches during the intro (state 0) are ignored.
            switch (this.state) {
                case 1:
                    int action = motionEvent.getAction();
                    int x = (int) motionEvent.getX();
                    int y = (int) motionEvent.getY();
                    // Slot 0 is the title and is never hit-tested. Slots are unpaused one by one
                    // until the first that contains the touch: a release acts on it, while any
                    // other action pauses it to show it pressed and ends the loop, leaving later
                    // slots untouched.
                    for (int i = 1; i < this.buttons.length; i++) {
                        this.buttons[i].setPaused(false);
                        if (HitTest.inRect(x, y, this.buttonRects[i][0], this.buttonRects[i][1], this.buttonRects[i][2], this.buttonRects[i][3])) {
                            if (MotionEvent.ACTION_UP == action) {
                                SoundManager.play("Sound/Public/Bt.ogg");
                                // Slots 1 to 6 open mode select, about, honor, options, help and
                                // the view's confirmExit(). The sub-screens get this menu as parent and
                                // come back to the same instance. Mode select gets no parent.
                                switch (i) {
                                    case 1:
                                        this.pendingSwitch = true;
                                        MainActivity.getCurrentView().setScreen(new ModeSelectScreen());
                                        return;
                                    case 2:
                                        MainActivity.getCurrentView().setScreen(new AboutScreen(this));
                                        return;
                                    case 3:
                                        MainActivity.getCurrentView().setScreen(new HonorScreen(this));
                                        return;
                                    case 4:
                                        MainActivity.getCurrentView().setScreen(new OptionsScreen(this));
                                        return;
                                    case 5:
                                        MainActivity.getCurrentView().setScreen(new HelpScreen(this));
                                        return;
                                    case 6:
                                        MainActivity.getCurrentView().confirmExit();
                                        return;
                                    default:
                                        return;
                                }
                            }
                            this.buttons[i].setPaused(true);
                            return;
                        }
                    }
                default:
                    return;
            }
        }
    }

    @Override
    public final void draw(TextRenderer textRenderer) {
        if (!this.active) {
            // Title and exit are drawn straight from rects 0 and 6; slots 1 to 5 draw through
            // their StageIntro, which enter() initialised at the rect's centre.
            this.menuAnim.draw(textRenderer, 400, 240);
            textRenderer.drawSprite(this.titleImage, this.buttonRects[0][0], this.buttonRects[0][1], 4097);
            this.buttons[1].draw(textRenderer, this.startImage);
            this.buttons[4].draw(textRenderer, this.setImage);
            this.buttons[5].draw(textRenderer, this.helpImage);
            this.buttons[2].draw(textRenderer, this.aboutImage);
            this.buttons[3].draw(textRenderer, this.honorImage);
            textRenderer.drawSprite(this.exitImage, this.buttonRects[6][0], this.buttonRects[6][1], 4097);
        }
    }

    @Override
    public final void dispose() {
        this.titleImage.release();
        this.setImage.release();
        this.helpImage.release();
        this.aboutImage.release();
        this.honorImage.release();
        this.exitImage.release();
        this.startImage.release();
        this.titleImage = null;
        this.startImage = null;
        this.setImage = null;
        this.helpImage = null;
        this.aboutImage = null;
        this.honorImage = null;
        this.exitImage = null;
        this.menuAnim.dispose();
        this.menuAnim = null;
        MapRegistry.releaseExpired();
        // Each StageIntro is released and its slot cleared after the map data is freed.
        for (int i = 0; i < this.buttons.length; i++) {
            this.buttons[i].release();
            this.buttons[i] = null;
        }
        SoundManager.stop("Sound/Public/music.ogg");
    }

    @Override
    public final void tick() {
        if (!this.active) {
            switch (this.state) {
                case 0:
                    // Buttons appear one after another; the next starts once the last shown one has finished
                    if (this.shownButtons < 6) {
                        int count = this.shownButtons + 1;
                        for (int i = 0; i < count; i++) {
                            this.buttons[i].advance();
                            if (i == this.shownButtons && this.buttons[i].isFinished()) {
                                this.shownButtons++;
                            }
                        }
                        return;
                    }
                    setState(1);
                    return;
                case 1:
                    // In state 1 all seven buttons keep advancing, including slots 0 and 6, whose
                    // StageIntros are never drawn.
                    for (int i2 = 0; i2 < this.buttons.length; i2++) {
                        this.buttons[i2].advance();
                    }
                default:
                    return;
            }
        }
    }

    @Override
    public final void onPause() {
        // Sub-screens opened with this menu as parent forward their pause and resume here.
        SoundManager.pause("Sound/Public/music.ogg");
    }

    @Override
    public final void onResume() {
        SoundManager.play("Sound/Public/music.ogg", true);
    }

    @Override
    public final void enter() {
        super.enter();
        // Resetting shownButtons and returning to state 0 replays the intro each time the menu is
        // entered.
        this.shownButtons = 0;
        this.buttonRects = new int[7][];
        for (int i = 0; i < 7; i++) {
            this.buttonRects[i] = this.menuAnim.getSpriteRect(i);
        }
        this.buttons = new StageIntro[7];
        for (int i2 = 0; i2 < 7; i2++) {
            this.buttons[i2] = new StageIntro();
            // Each StageIntro starts at its rect's centre: x 100 with width 60 gives 130. menuAnim
            // comes from load(), which must run first.
            this.buttons[i2].init(this.buttonRects[i2][0] + (this.buttonRects[i2][2] >> 1), this.buttonRects[i2][1] + (this.buttonRects[i2][3] >> 1));
        }
        setState(0);
        this.active = false;
    }

    @Override
    public final void exit() {
        // exit() drops the rects and buttons, and the next enter() rebuilds them from menuAnim.
        super.exit();
        this.buttonRects = null;
        this.buttons = null;
    }
}
