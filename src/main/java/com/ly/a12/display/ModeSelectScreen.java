/*
 * Shows the two-mode menu and a back button, and owns the static levelProgress that
 * LevelSelectScreen reads. enter() loads the saved level progress, forces the first level unlocked
 * and saves it back before any level screen reads it. onTouch() swaps button images while pressed,
 * and on release opens the main menu, the level select screen, or the game in mode 1, which is
 * gated by a purchase check that draw() also uses to pick its image.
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
import com.ly.a12.game.LevelData;
import com.ly.a12.game.SaveManager;
import com.ly.a12.game.TextUtils;
import com.ly.a12.map.MapData;
import com.ly.a12.map.MapRegistry;
import com.ly.a12.map.MapWalker;
import com.ly.a12.util.Box;
import com.ly.a12.util.HitTest;
import com.ly.a12.util.PaymentSender;
import com.ly.a12.util.SoundManager;

public final class ModeSelectScreen extends BaseScreen {
  private final int modeCount = 2;
  /**
   * Slots 0 to 3 are loaded images; slots 4 and 5 point at whichever image is currently shown for
   * modes 0 and 1.
   */
  private Sprite[] buttonImages;
  private Sprite backImage;
  private MapData modeData;
  private MapWalker modeRenderer;
  private Box backRect;
  private int[][] modeRects;
  /**
   * Per-mode {x, y} press offsets; onTouch() only sets the y entry, to 10 while pressed.
   */
  private int[][] modeOffsets;
  private int offsetY;
  /**
   * Static so LevelSelectScreen can read it after this screen is replaced; it is set on each
   * enter().
   */
  public static LevelData levelProgress;
  
  @Override
  public void draw(TextRenderer canvas) {
    if (!active) {
      modeRenderer.draw(canvas, 400, 240);
      // offsetY is 3 while the back button is pressed.
      canvas.drawSprite(backImage, backRect.x, backRect.y + offsetY, 4097);
      canvas.drawSprite(buttonImages[4], modeRects[0][0] + modeOffsets[0][0], modeRects[0][1] + modeOffsets[0][1], 4097);
      PaymentSender p = new PaymentSender(MainActivity.getInstance2());
      // While the mode 1 purchase check returns 0 the button always shows image 3; otherwise it
      // shows slot 5, which follows the press state.
      if (p.checkPurchase(GameConstants.stageTags[1]) == 0) {
        canvas.drawSprite(buttonImages[3], modeRects[1][0] + modeOffsets[1][0], modeRects[1][1] + modeOffsets[1][1], 4097);
      } else {
        canvas.drawSprite(buttonImages[5], modeRects[1][0] + modeOffsets[1][0], modeRects[1][1] + modeOffsets[1][1], 4097);
      }
    }
  }
  
  @Override
  public void dispose() {
    // All six slots are released, including 4 and 5, which point at sprites also held in slots 0
    // to 3.
    for (int i=0;i<6;i++) {
      buttonImages[i].release();
      buttonImages[i] = null;
    }
    backImage.release();
   modeData.release();
    modeData = null;
    modeRenderer.dispose();
    modeRenderer = null;
    backImage = null;
    MapRegistry.releaseExpired();
    SoundManager.stop("Sound/Public/music.ogg");
    SoundManager.unload("Sound/Public/Bt.ogg");
  }
  
  @Override
  public void enter() {
    super.enter();
    // allocate() runs before the save is read, and the save is loaded only when one exists.
    levelProgress = LevelData.INSTANCE;
    levelProgress.allocate();
    if (SaveManager.hasSave()) {
      SaveManager.load("LEVEL");
    }
    // the first level is always unlocked
    levelProgress.grid[0][0] = 1;
    // The forced unlock is written back at once, so the save always has level 1 open.
    SaveManager.save("LEVEL");
    SaveManager.markSaved();
    backRect = new Box();
    backRect.width = backImage.getWidth();
    backRect.height = backImage.getHeight();
    // Same inset as on the level screen: eight sevenths of the back image width from the right and
    // bottom edges.
    backRect.x = 800 - (backRect.width / 7 << 3);
    backRect.y = 480 - (backRect.width / 7 << 3);
    modeOffsets = new int[2][2];
    active = false;
  }
  
  @Override
  public void onKey(KeyEvent e) {
    
  }
  
  @Override
  public void onPause() {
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
      int action = e.getAction();
      // This block does not return, so after a release on the back button the mode checks below
      // still run.
      if (HitTest.inBox((int) e.getX(), (int) e.getY(), backRect)) {
        if (action == MotionEvent.ACTION_UP) {
          offsetY = 0;
          pendingSwitch = true;
          MainActivity.getCurrentView().setScreen(new MainMenuScreen());
        } else {
          offsetY = 3;
        }
      }
      int x = (int) e.getX();
      int y = (int) e.getY();
      int i=0;
      for (i=0;i<modeCount;i++) {
        modeOffsets[i][1] = 0;
      }
      // Images are reset to the unpressed ones on every event, so a button shows pressed only
      // while the finger is over it.
      buttonImages[4] = buttonImages[0];
      buttonImages[5] = buttonImages[1];
      // Any action other than release only updates the press state; at most one mode is marked
      // pressed.
      if (e.getAction() != MotionEvent.ACTION_UP) {
        for (i=0;i<modeCount;i++) {
          if (HitTest.inRect(x, y, modeRects[i][0], modeRects[i][1], modeRects[i][2], modeRects[i][3])) {
            modeOffsets[i][1] = 10;
            buttonImages[i + 4] = buttonImages[i + 2];
            return;
          }
        }
        return;
      }
      // A release over a mode acts on it; one outside every mode rect does nothing further.
      for (i=0;i<modeCount;i++) {
        if (HitTest.inRect(x, y, modeRects[i][0], modeRects[i][1], modeRects[i][2], modeRects[i][3])) {
          MainActivity.getCurrentView().redraw();
          switch (i) {
            case 1:
              SoundManager.play("Sound/Public/Bt.ogg");
              PaymentSender p = new PaymentSender(MainActivity.getInstance2());
              // Unpurchased mode 1 sets purchaseIndex to 1 and posts a message with what 3 instead
              // of starting the game.
              if (p.checkPurchase(GameConstants.stageTags[1]) == 0) {
                MainActivity.purchaseIndex = 1;
                Message msg = new Message();
                msg.what = 3;
                MainActivity.postMessage(msg);
                return;
              }
              pendingSwitch = true;
              MainActivity.getCurrentView().setScreen(new MainGameScreen(1));
              return;
            default :
              pendingSwitch = true;
              SoundManager.play("Sound/Public/Bt.ogg");
              // Mode 0 opens level selection and passes this screen as its parent.
              MainActivity.getCurrentView().setScreen(new LevelSelectScreen(this));
              return;
          }
        }
      }
    }
  }
  
  @Override
  public void load() {
    // Loads Select/Bt1 to Bt4 into slots 0 to 3; the two mode rectangles come from sprites 0 and 1
    // of the mode layout map.
    buttonImages = new Sprite[6];
    for (int i=0;i<4;i++) {
      buttonImages[i] = Draw.loadSprite("Select/Bt" + (i + 1) + ".png", GLES10.GL_LINEAR);
    }
    // slots 4 and 5 hold the images currently shown for the two modes
    buttonImages[4] = buttonImages[0];
    buttonImages[5] = buttonImages[1];
    backImage = Draw.loadSprite("Public/back.png", GLES10.GL_LINEAR);
    modeData = new MapData("Select/Mode.anu", TextUtils.readLines("Select/Mode.txt"), (byte) 0);
    modeRenderer = new MapWalker(modeData);
    modeRects = new int[2][4];
    for (int i=0;i<2;i++) {
      modeRects[i] = modeRenderer.getSpriteRect(i);
    }
    SoundManager.load("Sound/Public/Bt.ogg");
    if (!MainActivity.paused) {
      SoundManager.play("Sound/Public/music.ogg", true);
    }
  }
  
  @Override
  public void tick() {
    
  }
}
