/*
 * Lists every achievement slot from HonorScores in one draggable row and describes the tapped one.
 * enter() sorts slot indices into the shared unlockedIds and lockedIds lists and picks a first
 * selection. onTouch turns a drag into scrollDelta, folds it into scrollX on release, and turns a
 * still tap into a new selection. draw places each item at its slot position plus both offsets,
 * while tick updates the highlight animation, the arrow visibility and the arrow bob. The back
 * button returns to the parent screen, which also receives pause and resume.
 */
package com.ly.a12.display;

import android.opengl.GLES10;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetor.framework.Draw;
import com.obvetor.framework.Sprite;
import com.obvetor.framework.TextRenderer;
import com.ly.a12.MainActivity;
import com.ly.a12.game.AchievementTexts;
import com.ly.a12.game.HonorScores;
import com.ly.a12.game.SaveManager;
import com.ly.a12.game.TextUtils;
import com.ly.a12.map.MapData;
import com.ly.a12.map.MapRegistry;
import com.ly.a12.map.MapWalker;
import com.ly.a12.util.Box;
import com.ly.a12.util.HitTest;
import com.ly.a12.util.ScreenConfig;
import com.ly.a12.util.SoundManager;
import com.ly.a12.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Achievement screen: a horizontally scrolling row with unlocked items first, then locked ones,
 * plus a text panel for the selected item. load() must run before enter(), which reads
 * layoutRects, frameSmall and backImage.
 */
public final class HonorScreen extends BaseScreen {
    /**
     * Achievement indices whose HonorScores value is 1, in ascending order; an item's row position
     * equals its index here. Each enter() rebuilds the list, and as a static field it is shared
     * across instances.
     */
    public static List<Integer> unlockedIds;
    /**
     * The remaining indices; a locked item at list index k sits at row position unlockedIds.size()
     * + k.
     */
    public static List<Integer> lockedIds;
    private MapWalker achievementAnim;
    /**
     * Set when a locked item is tapped; with noSelection also true, the text panel shows that
     * item's unlock condition.
     */
    private boolean showingLocked;
    private Sprite[] cupImages;
    private Sprite backImage;
    private Box backLayout;
    /**
     * Distance between neighbouring item centres, taken in enter() from the x of layout rects 0
     * and 1.
     */
    private int itemSpacing;
    /**
     * Arrow bob offset, 0 or 5, set by tick(); it moves the left arrow left and the right arrow
     * right.
     */
    private int arrowOffset;
    private Sprite background;
    private int frameCounter;
    private Sprite frameSmall;
    private Sprite frameLarge;
    private Sprite numberImage;
    private Sprite titleImage;
    private Sprite lockImage;
    private Sprite leftArrow;
    private Sprite rightArrow;
    /**
     * 3 while a finger is on the back button and 0 after release, so the back image drops 3 pixels
     * while pressed.
     */
    private int pressOffset;
    /**
     * Live drag distance from touchDownX; draw adds it to every item so the row follows the finger
     * before release folds it into scrollX.
     */
    private int scrollDelta;
    private int touchDownX;
    /**
     * Committed horizontal scroll, clamped to at most 0 on each release, so the row only moves
     * left of its start.
     */
    private int scrollX;
    /**
     * Centre of the first item slot: layout rect 0 plus half the small frame.
     */
    private int startX;
    private int startY;
    /**
     * Row position of the selected item; draw puts the highlight and the title on it.
     */
    private int selectedIndex;
    /**
     * One frame per unlocked item: frameSmall, or frameLarge for the selected one. enter() creates
     * it only when something is unlocked.
     */
    private Sprite[] itemFrames;
    /**
     * True while no unlocked item is selected; the description panel is then hidden or replaced by
     * an unlock condition.
     */
    private boolean noSelection;
    /**
     * Becomes true once a drag passes one small-frame width, so the release that ends it selects
     * nothing.
     */
    private boolean dragging;
    private int[][] layoutRects;
    /**
     * Per-position scale passed to drawSpriteAlpha: 70 everywhere after enter(), then 80 with 100
     * on the selected item once highlightItem runs; locked items add 20 on top.
     */
    private int[] itemScales;
    /**
     * Whether a gesture is in progress; a MOVE without one starts a gesture at the current x.
     */
    private boolean touchActive;
    private MapWalker highlightAnim;
    /**
     * Achievement index of the selection, used to look up the AchievementTexts titles,
     * descriptions and unlock conditions.
     */
    private int selectedId;
    private boolean showLeftArrow;
    private boolean showRightArrow;
    private final int cupTypes;

    public HonorScreen(BaseScreen screen) {
        this.noSelection = true;
        this.touchActive = false;
        this.scrollDelta = 0;
        this.cupTypes = 6;
        this.parent = screen;
    }

    /**
     * Resets every position to 80 and sets the chosen one to 100; index must be below
     * HonorScores.capacity.
     */
    private void highlightItem(int index) {
        for (int i = 0; i < HonorScores.capacity; i++) {
            this.itemScales[i] = 80;
        }
        this.itemScales[index] = 100;
    }

    /**
     * Returns all unlocked frames to small and enlarges only the chosen one, and only when
     * noSelection is false. Callers set noSelection true before passing a locked position, which
     * lies past the end of itemFrames and so is never written.
     */
    private void setItemFrame(int index) {
        for (int i = 0; i < unlockedIds.size(); i++) {
            this.itemFrames[i] = this.frameSmall;
        }
        if (!this.noSelection) {
            this.itemFrames[index] = this.frameLarge;
        }
    }

    @Override
    public final void load() {
        int i = 0;
        this.cupImages = new Sprite[6];
        for (int i2 = 0; i2 < 6; i2++) {
            this.cupImages[i2] = Draw.loadSprite("Honor/cup" + i2 + ".png", GLES10.GL_LINEAR);
        }
        this.backImage = Draw.loadSprite("Public/back.png", GLES10.GL_LINEAR);
        this.frameSmall = Draw.loadSprite("Honor/KuangSm.png", GLES10.GL_LINEAR);
        this.frameLarge = Draw.loadSprite("Honor/KuangBig.png", GLES10.GL_LINEAR);
        this.leftArrow = Draw.loadSprite("Honor/Left.png", GLES10.GL_LINEAR);
        this.rightArrow = Draw.loadSprite("Honor/Right.png", GLES10.GL_LINEAR);
        this.numberImage = Draw.loadSprite("Honor/honerNum.png", GLES10.GL_LINEAR);
        this.titleImage = Draw.loadSprite("Honor/honerTitle.png", GLES10.GL_LINEAR);
        this.lockImage = Draw.loadSprite("Honor/HonerLock.png", GLES10.GL_LINEAR);
        this.background = Draw.loadSprite("Honor/Bg1.png", GLES10.GL_LINEAR);
        // The chengjiu animation draws the screen and also supplies the layout rects read below.
        this.achievementAnim = new MapWalker(new MapData("Honor/chengjiu.anu", TextUtils.readLines("Honor/chengjiu.txt")));
        this.highlightAnim = new MapWalker(new MapData("MainGame/guang.anu", TextUtils.readLines("MainGame/guang.txt"), (byte) 0));
        // highlightAnim is the highlight drawn on the selected item, and tick advances it
        // every tick.
        this.highlightAnim.start(0, -1);
        // Rows 0 and 1 are the first two item slots, 3 and 4 the arrows, and 5 the text panel as
        // x, y, width and height; the panel width is the wrap width passed to wrapText.
        this.layoutRects = new int[6][4];
        while (i < 6) {
            this.layoutRects[i] = this.achievementAnim.getSpriteRect(i);
            i++;
        }
    }

    @Override
    public final void onKey(KeyEvent keyEvent) {
    }

    @Override
    public final void onTouch(MotionEvent motionEvent) {
        // Input is taken only while active is false, which enter() sets at its end.
        if (!this.active) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            int width = this.frameSmall.getWidth();
            int height = this.frameSmall.getHeight();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.touchActive = true;
                    this.touchDownX = (int) motionEvent.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    // Apply the drag only while items remain beyond the right edge, or when dragging back to the right
                    if (((HonorScores.capacity - 2) * 266) + this.scrollX > 0 || this.scrollDelta > 0) {
                        this.scrollX += this.scrollDelta;
                    }
                    // Keeps a rightward drag from pulling the first item past its start: scrollX
                    // -100 plus a 250 drag gives 150, which is reset to 0.
                    if (this.scrollX >= 0) {
                        this.scrollX = 0;
                    }
                    // Clears the gesture so the next DOWN or MOVE starts from zero.
                    this.dragging = false;
                    this.scrollDelta = 0;
                    this.touchActive = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.touchActive) {
                        // The delta tracks the finger relative to the down point: down at 300 and
                        // moved to 150 gives -150, which counts as a drag once it exceeds the
                        // small frame's width.
                        if (this.scrollX <= 0) {
                            this.scrollDelta = ((int) motionEvent.getX()) - this.touchDownX;
                            if (Math.abs(this.scrollDelta) > this.frameSmall.getWidth()) {
                                this.dragging = true;
                            }
                            break;
                        }
                        this.scrollDelta = 0;
                        break;
                    }
                    // A MOVE with no gesture open begins one here, as ACTION_DOWN would.
                    this.touchActive = true;
                    this.touchDownX = (int) motionEvent.getX();
                    break;
            }
            int action = motionEvent.getAction();
            // The switch above has already folded the drag into scrollX on release, so slot
            // positions here use scrollX alone. Slot i starts half a frame left of its centre at
            // layout rect 1's y, and only a non-drag release selects it.
            for (int i = 0; i < HonorScores.capacity; i++) {
                if (HitTest.inRect(x, y, (this.itemSpacing * i) + this.startX + this.scrollX - (this.frameSmall.getWidth() / 2), this.layoutRects[1][1], width, height) && action == MotionEvent.ACTION_UP && !this.dragging) {
                    SoundManager.play("Sound/Public/Bt.ogg");
                    highlightItem(i);
                    this.selectedIndex = i;
                    // Unlocked positions map straight into unlockedIds; later positions subtract
                    // the unlocked count to index lockedIds.
                    if (i < unlockedIds.size()) {
                        this.noSelection = false;
                        setItemFrame(i);
                        this.selectedId = unlockedIds.get(i);
                    } else {
                        this.showingLocked = true;
                        this.noSelection = true;
                        setItemFrame(i);
                        this.selectedId = lockedIds.get(i - unlockedIds.size());
                    }
                }
            }
            // Pressing lowers the back button image; releasing marks the switch and hands control
            // back to the parent, returning so nothing else reacts to this event.
            if (HitTest.inBox((int) motionEvent.getX(), (int) motionEvent.getY(), this.backLayout)) {
                if (action == MotionEvent.ACTION_UP) {
                    this.pressOffset = 0;
                    SoundManager.play("Sound/Public/Bt.ogg");

                    this.pendingSwitch = true;
                    MainActivity.getCurrentView().setScreen(this.parent);
                    return;
                }
                this.pressOffset = 3;
            }
        }
    }

    @Override
    public final void draw(TextRenderer textRenderer) {
        if (!this.active) {
            this.achievementAnim.draw(textRenderer, 400, 240);
            textRenderer.drawSprite(this.titleImage, 400, 10, 4352);
            TextUtils.drawNumber(textRenderer, this.numberImage, false, unlockedIds.size(), 11, 480, 10, 4352);
            TextUtils.drawNumber(textRenderer, this.numberImage, true, 11, 11, 480, 10, 4097);
            TextUtils.drawNumber(textRenderer, this.numberImage, false, 64, 11, (this.numberImage.getWidth() / 11) + 480, 10, 4097);
            // Each unlocked item is drawn at scrollX + itemSpacing * i + startX + scrollDelta,
            // which is the tap slot centre plus the live drag.
            for (int i = 0; i < unlockedIds.size(); i++) {
                textRenderer.drawSpriteAlpha(this.itemFrames[i], 0, 0, this.itemFrames[i].getWidth(), this.itemFrames[i].getHeight(), this.scrollX + (((this.itemSpacing * i) + this.startX) + this.scrollDelta), this.startY, 0, 0.0f, 100, -1);
                if (this.selectedIndex == i) {
                    this.highlightAnim.draw(textRenderer, ((this.itemSpacing * i) + this.startX) + this.scrollDelta + this.scrollX, this.startY);
                }


                // The cup artwork repeats every six positions (i % 6), and its scale comes from
                // itemScales.
                textRenderer.drawSpriteAlpha(this.cupImages[i % 6], 0, 0, this.cupImages[i % 6].getWidth(), this.cupImages[i % 6].getHeight(), this.scrollX + (((this.itemSpacing * i) + this.startX) + this.scrollDelta), this.startY, 0, 0.0f, this.itemScales[i], -1);
                if (this.selectedIndex == i) {
                    // The title sits three quarters of a cup height below the item centre;
                    // setColor(-1) afterwards restores the renderer colour for later draws.
                    Draw.drawOutlinedText(textRenderer, AchievementTexts.titles[unlockedIds.get(i)], ((this.scrollX + (this.itemSpacing * i)) + this.startX) + this.scrollDelta, this.startY + ((this.cupImages[0].getHeight() * 3) / 4), -1310776, -9567464);
                    textRenderer.setColor(-1);
                }
            }
            // Locked items follow the unlocked ones
            for (int i2 = unlockedIds.size(); i2 < unlockedIds.size() + lockedIds.size(); i2++) {
                textRenderer.drawSpriteAlpha(this.lockImage, 0, 0, this.lockImage.getWidth(), this.lockImage.getHeight(), this.scrollX + (((this.itemSpacing * i2) + this.startX) + this.scrollDelta), this.startY, 0, 0.0f, this.itemScales[i2] + 20, -1);
            }
            // The panel background is drawn 10 pixels up and left of the text rect.
            textRenderer.drawSprite(this.background, this.layoutRects[5][0] - 10, this.layoutRects[5][1] - 10, 4097);
            textRenderer.setTextSize(ScreenConfig.baseSize);
            textRenderer.getPaint().setTextSize(ScreenConfig.baseSize);
            // An unlocked selection shows its description and a tapped locked item shows its
            // unlock condition; with no unlocked item and no tap the panel stays empty.
            if (!this.noSelection) {
                Draw.drawTextLines(textRenderer, StringUtil.wrapText(textRenderer.getPaint(), AchievementTexts.descriptions[this.selectedId], this.layoutRects[5][2]), this.layoutRects[5][0], this.layoutRects[5][1], this.layoutRects[5][3], this.layoutRects[5][1]);
            } else if (this.showingLocked) {
                Draw.drawTextLines(textRenderer, StringUtil.wrapText(textRenderer.getPaint(), AchievementTexts.unlockConditions[this.selectedId], this.layoutRects[5][2]), this.layoutRects[5][0], this.layoutRects[5][1], this.layoutRects[5][3], this.layoutRects[5][1]);
            }
            if (this.showLeftArrow) {
                textRenderer.drawSprite(this.leftArrow, this.layoutRects[3][0] - this.arrowOffset, this.layoutRects[3][1], 4097);
            }
            if (this.showRightArrow) {
                textRenderer.drawSprite(this.rightArrow, this.layoutRects[4][0] + this.arrowOffset, this.layoutRects[4][1], 4097);
            }
            textRenderer.setColor(-1);
            textRenderer.drawSprite(this.backImage, this.backLayout.x, this.backLayout.y + this.pressOffset, 4097);
        }
    }

    @Override
    public final void dispose() {
        // itemFrames exists only when something was unlocked, hence the guard.
        if (unlockedIds.size() > 0) {
            for (int i = 0; i < this.itemFrames.length; i++) {
                this.itemFrames[i].release();
                this.itemFrames[i] = null;
            }
        }
        this.layoutRects = null;
        unlockedIds = null;
        this.itemScales = null;
        this.lockImage.release();
        this.lockImage = null;
        this.frameLarge.release();
        this.frameLarge = null;
        this.frameSmall.release();
        this.frameSmall = null;
        this.numberImage.release();
        this.numberImage = null;
        this.titleImage.release();
        this.titleImage = null;
        this.background.release();
        this.background = null;
        this.leftArrow.release();
        this.leftArrow = null;
        this.rightArrow.release();
        this.rightArrow = null;
        for (int i2 = 0; i2 < 6; i2++) {
            this.cupImages[i2].release();
        }
        this.cupImages = null;
        this.backImage.release();
        this.backImage = null;
        this.achievementAnim.dispose();
        this.highlightAnim.dispose();
        this.highlightAnim = null;
        this.achievementAnim = null;
        // Once the animations are disposed, expired map data is released, the click sound is
        // unloaded and a collection is requested.
        MapRegistry.releaseExpired();
        SoundManager.unload("Sound/Public/Bt.ogg");
        System.gc();
    }

    @Override
    public final void tick() {
        if (!this.active) {
            this.highlightAnim.advance();
            // The left arrow appears once startX + scrollX drops below 0, meaning the first slot
            // centre has scrolled left of x 0.
            if (this.scrollX < 0 - this.startX) {
                this.showLeftArrow = true;
            } else {
                this.showLeftArrow = false;
            }
            // The right arrow shows while the last slot centre lies past x 800: spacing 200,
            // startX 100, capacity 11 and scrollX 0 give 2100, so it shows.
            if ((this.itemSpacing * (HonorScores.capacity - 1)) + this.startX + this.scrollX > 800) {
                this.showRightArrow = true;
            } else {
                this.showRightArrow = false;
            }
            // Arrows bob every 5 frames
            this.frameCounter++;
            // frameCounter / 5 changes parity every five ticks: ticks 0 to 4 give offset 0 and
            // ticks 5 to 9 give 5.
            if (((this.frameCounter / 5) % 2) == 0) {
                this.arrowOffset = 0;
            } else if (((this.frameCounter / 5) % 2) == 1) {
                this.arrowOffset = 5;
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pause and resume are passed on to the parent; when that is the main menu, its music
        // pauses and restarts with this screen.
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
        // Saved achievement data is loaded first, so HonorScores.values reflects it before the
        // split below.
        if (SaveManager.hasSave()) {
            SaveManager.load("HONER");
        }
        unlockedIds = new ArrayList<Integer>();
        lockedIds = new ArrayList<Integer>();
        for (int i = 0; i < HonorScores.capacity; i++) {
            if (HonorScores.values[i] == 1) {
                unlockedIds.add(Integer.valueOf(i));
            } else {
                lockedIds.add(Integer.valueOf(i));
            }
        }
        // Every position starts at scale 70; highlightItem below replaces these with 80 and 100
        // when an item is unlocked.
        this.itemScales = new int[HonorScores.capacity];
        for (int i2 = 0; i2 < HonorScores.capacity; i2++) {
            this.itemScales[i2] = 70;
        }
        if (unlockedIds.size() > 0) {
            this.noSelection = false;
            this.itemFrames = new Sprite[unlockedIds.size()];
            for (int i3 = 0; i3 < unlockedIds.size(); i3++) {
                this.itemFrames[i3] = this.frameSmall;
            }
            // The first selection is the second unlocked item when at least two exist, otherwise
            // the first. With none, noSelection is left unchanged and itemFrames is not created.
            if (unlockedIds.size() > 1) {
                highlightItem(1);
                setItemFrame(1);
                this.selectedId = unlockedIds.get(1);
                this.selectedIndex = 1;
            } else {
                highlightItem(0);
                setItemFrame(0);
                this.selectedId = unlockedIds.get(0);
                this.selectedIndex = 0;
            }
        }
        // Example: rect 0 at x 50, rect 1 at x 250 and a 120-wide frame give spacing 200 and
        // startX 110.
        this.itemSpacing = this.layoutRects[1][0] - this.layoutRects[0][0];
        this.startX = this.layoutRects[0][0] + (this.frameSmall.getWidth() / 2);
        this.startY = this.layoutRects[0][1] + (this.frameSmall.getHeight() / 2);
        this.backLayout = new Box();
        this.backLayout.width = this.backImage.getWidth();
        this.backLayout.height = this.backImage.getHeight();
        // The back button is anchored toward the bottom-right of the 800 by 480 layout.
        this.backLayout.x = 800 - this.backLayout.width;
        this.backLayout.y = 480 - this.backLayout.width;
        this.active = false;
    }
}
