/*
 * Shows a paged grid of 1000 levels, 18 per page (pages 0 to 55), with prev/next, jump-by-10 and
 * back buttons. Unlock flags and star counts come from the shared ModeSelectScreen.levelProgress
 * grid, so that screen's enter() must already have filled it. load() builds the sprites and the 18
 * slot rectangles, enter() picks the opening page and then clears active, and draw() and onTouch()
 * do nothing until that happens. onTouch() turns horizontal drags into page changes and short taps
 * into level launches, and draw() lays the current page out at dragDelta with its neighbours one
 * screen width to each side.
 */
package com.ly.a12.display;

import android.opengl.GLES10;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetor.framework.Draw;
import com.obvetor.framework.Sprite;
import com.obvetor.framework.TextRenderer;
import com.ly.a12.MainActivity;
import com.ly.a12.constants.GameConstants;
import com.ly.a12.game.SaveManager;
import com.ly.a12.game.TextUtils;
import com.ly.a12.map.MapData;
import com.ly.a12.map.MapRegistry;
import com.ly.a12.map.MapWalker;
import com.ly.a12.util.Box;
import com.ly.a12.util.HitTest;
import com.ly.a12.util.PaymentSender;
import com.ly.a12.util.SoundManager;

import java.util.ArrayList;
import java.util.List;

public final class LevelSelectScreen extends BaseScreen {
  private Sprite lockImage;
  private Sprite frameImage;
  private Sprite digitImage;
  private Sprite lineImage;
  private Sprite startImage;
  private Sprite startDimImage;
  private Sprite backImage;
  private Sprite stopImage;
  private Sprite fastImage;
  private MapData levelData;
  private MapWalker levelRenderer;
  private Box backRect;
  /**
   * One rectangle per slot on a page, each as {x, y, width, height} from the layout map; the same
   * 18 slots are reused on every page.
   */
  private int[][] levelRects;
  /**
   * Per-slot vertical sink in pixels: 5 while a finger is down on that slot, reset to 0 on
   * release.
   */
  private int[] levelOffsets;
  private int touchDownX;
  /**
   * Horizontal drag distance in pixels, added to every slot's x so the page follows the finger; it
   * goes back to 0 after each release.
   */
  private int dragDelta;
  private boolean dragging;
  /**
   * Holds at most the x of the first MOVE in a gesture; it is the drag origin when no DOWN started
   * the drag.
   */
  private List<Integer> touchHistory;
  /**
   * Zero-based page; page p holds level indices p*18 to p*18+17, so page 55 ends at index 1007 and
   * is cut off at 999.
   */
  private int pageIndex;
  private int buttonSize;
  /**
   * Press sinks for the four page buttons, in order prev, next, rewind, fast-forward.
   */
  private int[] buttonOffsets;
  
  public LevelSelectScreen(BaseScreen p) {
    parent = p;
  }
  
  @Override
  public void draw(TextRenderer canvas) {
    // active stays true until enter() finishes, so nothing is drawn before the sprites and
    // rectangles exist.
    if (!active) {
      levelRenderer.draw(canvas, 400, 240);
      canvas.drawSprite(backImage, backRect.x, backRect.y, 4097);
      // stopImage and fastImage serve as the next-page and jump-forward-10 buttons.
      canvas.drawSprite(stopImage, 400 + buttonSize, 480 - buttonSize - 5 + buttonOffsets[1], 4097);
      canvas.drawSprite(fastImage, 400 + buttonSize * 5 / 2, 480 - buttonSize - 5 + buttonOffsets[3], 4097);
      // the backward buttons reuse the forward button images
      Sprite prevSprite = stopImage;
      int prevWidth = stopImage.getWidth();
      int prevHeight = stopImage.getHeight();
      int prevX = 400 - buttonSize * 3 / 2;
      int prevY = 480 - buttonSize / 2 - 5;
      canvas.drawSpriteAlpha(prevSprite, 0, 0, prevWidth, prevHeight, prevX, prevY + buttonOffsets[0], 2, 0.0F, 100, -1);
      Sprite rewindSprite = fastImage;
      int rewindWidth = fastImage.getWidth();
      int rewindHeight = fastImage.getHeight();
      int rewindX = 400 - buttonSize * 3;
      int rewindY = 480 - buttonSize / 2 - 5;
      canvas.drawSpriteAlpha(rewindSprite, 0, 0, rewindWidth, rewindHeight, rewindX, rewindY + buttonOffsets[2], 2, 0.0F, 100, -1);
      canvas.drawSprite(lineImage, 400, 30, 65552);
      // The header shows the page's level range, e.g. page 2 gives 37 and 54, and page 55 gives
      // 991 and 1000 because of the cap.
      TextUtils.drawNumber(canvas, digitImage, false, pageIndex * 18 + 1, 10, 400 - lineImage.getWidth() * 3 / 2, 30, 65792);
      TextUtils.drawNumber(canvas, digitImage, false, pageIndex * 18 + 18 > 1000 ? 1000 : pageIndex * 18 + 18, 10, 400 + lineImage.getWidth() * 3 / 2, 30, 65537);
      for (int i=0;i<18;i++) {
        if (pageIndex * 18 + i < 1000) {
          // Column 0 of a grid row is the unlock flag; a value of 1 draws the framed number,
          // anything else the lock.
          if (ModeSelectScreen.levelProgress.grid[pageIndex * 18 + i][0] == 1) {
            int frameX = levelRects[i][0] + dragDelta;
            int frameY = levelRects[i][1] + levelOffsets[i];
            canvas.drawSprite(frameImage, frameX, frameY, 4097);
            Sprite digits = digitImage;
            int levelNumber = pageIndex * 18 + i + 1;
            int centerX = levelRects[i][0] + frameImage.getWidth() / 2;
            int offsetX = dragDelta;
            int centerY = levelRects[i][1] + frameImage.getHeight() / 2;
            TextUtils.drawNumber(canvas, digits, false, levelNumber, 10, centerX + offsetX, centerY + levelOffsets[i], 65552);
            // earned stars use startImage, the rest startDimImage
            Sprite[] stars = new Sprite[3];
            for (int j=0;j<3;j++) {
              stars[j] = startDimImage;
            }
            // Column 5 holds the star count, and that many slots switch to the lit image: 2 gives
            // two lit stars and one dim one.
            for (int k=0;k<ModeSelectScreen.levelProgress.grid[pageIndex * 18 + i][5];k++) {
              stars[k] = startImage;
            }
            for (int l=0;l<3;l++) {
              // Stars sit at 3/10 of the frame width plus a fifth per star, so a 100-pixel frame
              // puts them 30, 50 and 70 pixels in.
              canvas.drawSprite(stars[l], levelRects[i][0] + dragDelta + frameImage.getWidth() * 3 / 10 + frameImage.getWidth() / 5 * l, levelRects[i][1] + frameImage.getWidth() * 2 / 3 + 8 + levelOffsets[i], 65552);
            }
          } else {
            // Locked slots ignore levelOffsets, so they do not sink when pressed.
            canvas.drawSprite(lockImage, levelRects[i][0] + dragDelta, levelRects[i][1], 4097);
          }
        }
      }
      // neighbouring pages, shown while dragging
      if (pageIndex != 0) {
        // The previous page is shifted one screen width (800) to the left, so dragging right by
        // 800 moves it into the slot positions.
        for (int n=0;n<18;n++) {
          if ((pageIndex - 1) * 18 + n < 1000) {
            if (ModeSelectScreen.levelProgress.grid[(pageIndex - 1) * 18 + n][0] == 1) {
              canvas.drawSprite(frameImage, levelRects[n][0] + dragDelta - 800, levelRects[n][1], 4097);
              Sprite digits = digitImage;
              int levelNumber = (pageIndex - 1) * 18 + n + 1;
              int centerX = levelRects[n][0] + frameImage.getWidth() / 2;
              int offsetX = dragDelta;
              int top = levelRects[n][1];
              TextUtils.drawNumber(canvas, digits, false, levelNumber, 10, centerX + offsetX - 800, top + frameImage.getHeight() / 2, 65552);
            } else {
              canvas.drawSprite(lockImage, levelRects[n][0] + dragDelta - 800, levelRects[n][1], 4097);
            }
          }
        }
      }
      // The next page sits 800 pixels to the right; the index check hides its slots past level
      // 1000.
      for (int i=0;i<18;i++) {
        if ((pageIndex + 1) * 18 + i < 1000) {
          if (ModeSelectScreen.levelProgress.grid[(pageIndex + 1) * 18 + i][0] == 1) {
            canvas.drawSprite(frameImage, levelRects[i][0] + dragDelta + 800, levelRects[i][1], 4097);
            Sprite digits = digitImage;
            int levelNumber = (pageIndex + 1) * 18 + i + 1;
            int centerX = levelRects[i][0] + frameImage.getWidth() / 2;
            int offsetX = dragDelta;
            int top = levelRects[i][1];
            TextUtils.drawNumber(canvas, digits, false, levelNumber, 10, centerX + offsetX + 800, top + frameImage.getHeight() / 2, 65552);
          } else {
            canvas.drawSprite(lockImage, levelRects[i][0] + dragDelta + 800, levelRects[i][1], 4097);
          }
        }
      }
    }
  }
  
  @Override
  public void dispose() {
    // Each sprite is released, then nulled, so no later draw can use a freed texture.
    levelRects = null;
    lockImage.release();
    frameImage.release();
    digitImage.release();
    lineImage.release();
    startImage.release();
    startDimImage.release();
    backImage.release();
    stopImage.release();
    fastImage.release();
    stopImage = null;
    fastImage = null;
    lockImage = null;
    frameImage = null;
    digitImage = null;
    backImage = null;
    lineImage = null;
    startImage = null;
    startDimImage = null;
    levelData.release();
    levelData = null;
    levelRenderer.dispose();
    levelRenderer = null;
    // Also stops the menu music and unloads the button sound that load() brought in.
    MapRegistry.releaseExpired();
    SoundManager.stop("Sound/Public/music.ogg");
    SoundManager.unload("Sound/Public/Bt.ogg");
  }
  
  @Override
  public void enter() {
    // When super.enter() calls load() directly, it loads the sprites read below, so it has to
    // run first.
    super.enter();
    if (SaveManager.hasSave()) {
      SaveManager.load("LEVEL");
    }
    backRect = new Box();
    backRect.width = backImage.getWidth();
    backRect.height = backImage.getHeight();
    // Back button is inset by eight sevenths of its width from both the right and bottom edges: a
    // width of 70 gives 80, so x 720 and y 400.
    backRect.x = 800 - (backRect.width / 7 << 3);
    backRect.y = 480 - (backRect.width / 7 << 3);
    buttonSize = stopImage.getWidth();
    touchHistory = new ArrayList<Integer>();
    buttonOffsets = new int[4];
    for (int i=0;i<4;i++) {
      buttonOffsets[i] = 0;
    }
    // open on the page holding the last unlocked level
    for (int i=0;i<1000;i++) {
      if (ModeSelectScreen.levelProgress.grid[i][0] != 1) {
        // The first locked index i means i-1 is the last unlocked level: the first lock at 40
        // gives (39)/18 = 2, the page with levels 37 to 54. If all 1000 are unlocked the loop
        // never breaks and the page stays 0.
        pageIndex = (i - 1) / 18;
        break;
      }
    }
    // Clearing active here turns on draw() and onTouch(), once the rectangles, offsets and page
    // are ready.
    active = false;
  }
  
  @Override
  public void onKey(KeyEvent e) {
    
  }
  
  @Override
  public void onPause() {
    // Music is paused before the base call on pause and resumed after it on resume.
    SoundManager.pause("Sound/Public/music.ogg");
    super.onPause();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    SoundManager.play("Sound/Public/music.ogg", true);
  }
  
  @Override
  public void onTouch(MotionEvent e) {
    if (!active) {
      int x = (int) e.getX();
      int y = (int) e.getY();
      int action = e.getAction();
      // Offsets are cleared on every event, so a button stays sunk only while the current event is
      // over it.
      for (int i=0;i<4;i++) {
        buttonOffsets[i] = 0;
      }
      // Each button hit test returns at the end of its block, so a touch over a button never
      // starts a drag or picks a level.
      if (HitTest.inRect(x, y, 400 - buttonSize * 2, 480 - buttonSize, buttonSize - 5, buttonSize)) {
        // The page changes on release, and any other action only sinks the button.
        if (action == MotionEvent.ACTION_UP) {
          SoundManager.play("Sound/Public/Bt.ogg");
          if (pageIndex > 0) {
            pageIndex -= 1;
          }
        } else {
          buttonOffsets[0] = 5;
        }
        return;
      }
      if (HitTest.inRect(x, y, 400 + buttonSize, 480 - buttonSize, buttonSize - 5, buttonSize)) {
        if (action == MotionEvent.ACTION_UP) {
          SoundManager.play("Sound/Public/Bt.ogg");
          // 55 is the last page (1000 levels / 18 per page, rounded up, minus one).
          if (pageIndex < 55) {
            pageIndex += 1;
          }
        } else {
          buttonOffsets[1] = 5;
        }
        return;
      }
      if (HitTest.inRect(x, y, 400 - buttonSize * 7 / 2, 480 - buttonSize - 5, buttonSize, buttonSize)) {
        if (action == MotionEvent.ACTION_UP) {
          SoundManager.play("Sound/Public/Bt.ogg");
          // Rewind moves ten pages back, clamped to 0: from page 7 it lands on 0, from page 23 on
          // 13.
          if (pageIndex - 10 > 0) {
            pageIndex -= 10;
          } else {
            pageIndex = 0;
          }
        } else {
          buttonOffsets[2] = 5;
        }
        return;
      }
      if (HitTest.inRect(x, y, 400 + buttonSize * 5 / 2, 480 - buttonSize - 5, buttonSize, buttonSize)) {
        if (action == MotionEvent.ACTION_UP) {
          SoundManager.play("Sound/Public/Bt.ogg");
          // Fast-forward clamps at 55: from page 50 it lands on 55, from 40 on 50.
          if (pageIndex + 10 < 55) {
            pageIndex += 10;
          } else {
            pageIndex = 55;
          }
        } else {
          buttonOffsets[3] = 5;
        }
        return;
      }
      switch (e.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchDownX = x;
        dragging = true;
        for (int i=0;i<18;i++) {
          // Only the first slot under the finger sinks, even if it is locked.
          if (HitTest.inRect(x, y, levelRects[i][0], levelRects[i][1], levelRects[i][2], levelRects[i][3])) {
            levelOffsets[i] = 5;
            break;
          }
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // When DOWN landed on a button it returned early and dragging stayed false, so the first
        // MOVE position becomes the origin.
        if (touchHistory.size() == 0) {
          touchHistory.add(Integer.valueOf(x));
        }
        if (dragging) {
          dragDelta = x - touchDownX;
        } else {
          dragDelta = x - touchHistory.get(0);
        }
        break;
      case MotionEvent.ACTION_UP:
        // All slot sinks are cleared before anything else on release, including when the back
        // button leaves the screen.
        for (int i=0;i<18;i++) {
          levelOffsets[i] = 0;
        }
        if (HitTest.inBox(x, y, backRect)) {
          SoundManager.play("Sound/Public/Bt.ogg");
          pendingSwitch = true;
          MainActivity.getCurrentView().setScreen(new ModeSelectScreen());
          return;
        }
        // dragDelta is recomputed from the release point, since the last MOVE may be short of it.
        if (dragging) {
          dragDelta = x - touchDownX;
        } else if (touchHistory.size() != 0) {
          dragDelta = x - touchHistory.get(0);
        }
        dragging = false;
        touchHistory.clear();
        // a drag wider than a lock icon turns the page
        if (dragDelta < 0 && Math.abs(dragDelta) > lockImage.getWidth() && pageIndex < 55) {
          pageIndex += 1;
        }
        if (dragDelta > 0 && dragDelta > lockImage.getWidth() && pageIndex > 0) {
          pageIndex -= 1;
        }
        // Moves under 30 pixels count as taps on a slot; a page turn and a tap cannot both happen,
        // since a turn needs a wider move than the lock icon.
        if (Math.abs(dragDelta) < 30) {
          for (int i=0;i<18;i++) {
            if (HitTest.inRect(x, y, levelRects[i][0], levelRects[i][1], levelRects[i][2], levelRects[i][3])) {
              SoundManager.play("Sound/Public/Bt.ogg");
              // Taps past level 1000 and taps on locked slots only play the sound.
              if (pageIndex * 18 + i < 1000) {
                int iOff = pageIndex * 18 + i;
                if (ModeSelectScreen.levelProgress.grid[iOff][0] == 1) {
                  // sizes[0] records the chosen level index before the game screen is built.
                  ModeSelectScreen.levelProgress.sizes[0] = iOff;
                  // Index 20 (level 21) needs a purchase; if checkPurchase returns 0,
                  // purchaseIndex is set to 0 and a message with what 3 is posted instead of
                  // starting the game.
                  if (iOff == 20) {
                    PaymentSender p = new PaymentSender(MainActivity.getInstance2());
                    if (p.checkPurchase(GameConstants.stageTags[0]) == 0) {
                      MainActivity.purchaseIndex = 0;
                      Message msg = new Message();
                      msg.what = 3;
                      MainActivity.postMessage(msg);
                      // Leaving the loop still reaches the dragDelta reset below, so the screen
                      // stays usable.
                      break;
                    }
                  }
                  pendingSwitch = true;
                  MainActivity.getCurrentView().setScreen(new MainGameScreen(0));
                  return;
                }
              }
              break;
            }
          }
        }
        // Reset after every release so the next gesture starts with the page centred.
        dragDelta = 0;
        break;
      }
    }
  }
  
  @Override
  public void load() {
    lockImage = Draw.loadSprite("Select/Lock.png", GLES10.GL_LINEAR);
    frameImage = Draw.loadSprite("Select/Kuang.png", GLES10.GL_LINEAR);
    digitImage = Draw.loadSprite("Select/Num.png", GLES10.GL_LINEAR);
    lineImage = Draw.loadSprite("Select/line.png", GLES10.GL_LINEAR);
    startImage = Draw.loadSprite("Select/start0.png", GLES10.GL_LINEAR);
    startDimImage = Draw.loadSprite("Select/start1.png", GLES10.GL_LINEAR);
    fastImage = Draw.loadSprite("Select/Gofast.png", GLES10.GL_LINEAR);
    stopImage = Draw.loadSprite("MainGame/Stop1.png", GLES10.GL_LINEAR);
    backImage = Draw.loadSprite("Public/back.png", GLES10.GL_LINEAR);
    levelData = new MapData("Select/Level.anu", TextUtils.readLines("Select/Level.txt"), (byte) 0);
    levelRenderer = new MapWalker(levelData);
    // The 18 slot rectangles are read from sprites 0 to 17 of the level layout map.
    levelRects = new int[18][4];
    for (int i=0;i<18;i++) {
      levelRects[i] = levelRenderer.getSpriteRect(i);
    }
    // Music starts only while the activity is not paused; onResume() starts it otherwise.
    if (!MainActivity.paused) {
      SoundManager.play("Sound/Public/music.ogg", true);
    }
    SoundManager.load("Sound/Public/Bt.ogg");
    levelOffsets = new int[18];
  }
  
  @Override
  public void tick() {
    
  }
}
