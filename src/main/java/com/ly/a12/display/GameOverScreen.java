/*
 * The game-over screen records the level result and shows it with a short animation. enter() must
 * run after load(): it reads the run's counters, adds them into the saved totals, checks every
 * award threshold and saves the results. It then prepares the star effects. tick() first plays the
 * star reveal (mode 0 only) and then calls updateCounter(), which counts the score, the time and
 * the bonus up from zero. draw() renders the current digits, and onTouch() routes the two buttons
 * to the main menu, an achievement screen, a purchase message or a new game. dispose() frees the
 * assets and resets the shared counters for the next run.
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
import com.ly.a12.game.AchievementTexts;
import com.ly.a12.game.Counters;
import com.ly.a12.game.HonorScores;
import com.ly.a12.game.SaveManager;
import com.ly.a12.game.StageIntro;
import com.ly.a12.game.TextUtils;
import com.ly.a12.map.MapData;
import com.ly.a12.map.MapRegistry;
import com.ly.a12.map.MapWalker;
import com.ly.a12.util.HitTest;
import com.ly.a12.util.PaymentSender;
import com.ly.a12.util.ScreenConfig;
import com.ly.a12.util.SoundManager;

import java.util.ArrayList;
import java.util.List;

public final class GameOverScreen extends BaseScreen
{
  /**
   * The counter phases run strictly in this order, and each one hands over to the next once its
   * value reaches the final total.
   */
  private static final int COUNT_SCORE = 0;
  private static final int COUNT_TIME = 1;
  private static final int COUNT_BONUS = 2;

  /**
   * Rebuilt in enter() with the award indices unlocked by this run, in ascending order; onTouch
   * shows AchievementScreen instead of replaying when it is non-empty.
   */
  public static List<Integer> unlockedAwards;
  /**
   * Target value for the bonus counter in mode 1; it is copied into stats[9] for the award checks
   * and reset to 0 in dispose().
   */
  public static int bonusTicks;
  private StageIntro[] particles;
  private boolean animating;
  /**
   * Indices read here: [0] and [3] feed the first award checks, [1] to [5] are added to the
   * totals, [2] is the time in seconds, [3] the score and [6] the earned star count, 0 to 3.
   */
  private int[] levelParams;         // 关卡运行结果参数
  /**
   * Per-button row offset into textBackImage, 0 when idle; onTouch sets it while a button is held.
   */
  private int[] pressOffsets;
  /**
   * Rectangles from the animation as x, y, width, height. Mode 0: 0-2 stars, 3 score, 4 time, 5-6
   * buttons. Mode 1: 0 score, 1 time, 2 bonus, 3-4 buttons.
   */
  private int[][] layout;
  private Sprite noImage;
  private Sprite okImage;
  private Sprite textBackImage;
  private Sprite digitImage;
  private Sprite startImage;
  private Sprite startImageAlt;
  /**
   * Two slots holding noImage or okImage; slot 0 is drawn at the second button rect and slot 1 at
   * the first.
   */
  private Sprite[] buttonImages;
  private Sprite[] startImages;
  /**
   * [0] score, [1] seconds units, [2] seconds tens, [3] minute units, [4] minute tens, [5] bonus,
   * so the time reads digits[4]digits[3]:digits[2]digits[1].
   */
  private int[] digits;
  /**
   * Fourteen values, each compared against award thresholds in enter().
   */
  private int[] stats;
  /**
   * Index of the star currently being revealed; it starts at 0 and passes levelParams[6] when the
   * reveal ends.
   */
  private int stepIndex;
  private int phase;
  private int scoreStep;
  private int timeStep;
  private MapData animData;
  private MapWalker animPlayer;
  private HonorScores profile;
  /**
   * Chooses the animation file, the layout indices, the button actions and whether the stars and
   * the bonus are shown.
   */
  private int mode;

  public GameOverScreen(int mode)
  {
    this.mode = mode;
  }

  // Counts the displayed score, then the time, then the bonus up to their final values
  private void updateCounter()
  {
    if (animating)
    {
      switch (phase)
      {
      case COUNT_SCORE: 
        // digits[0] equals scoreStep only right after the first increment, so the sound starts
        // once, on the second tick; a score of 0 skips straight to the time with no sound.
        if (digits[0] == scoreStep) {
          SoundManager.play("Sound/MainGame/numGo.ogg");
        }
        // Example: a score of 1000 gives scoreStep 51, so the counter shows 0, 51, ..., 969 and
        // then, because 969 + 51 is not below 1000, is set to 1000 exactly.
        if (digits[0] + scoreStep < levelParams[3])
        {
          digits[0] += scoreStep;
        }
        else
        {
          digits[0] = levelParams[3];
          phase = COUNT_TIME;
        }
        break;
      case COUNT_TIME: 
        // Rebuilds the shown time in seconds from its four digits so it can be compared with the
        // total in levelParams[2].
        if (digits[4] * 600 + digits[3] * 60 + digits[2] * 10 + digits[1] < levelParams[2])
        {
          // True on the first time tick and again whenever the counter lands on a whole minute, so
          // the sound restarts there.
          if ((digits[1] == 0) && (digits[2] == 0)) {
            SoundManager.play("Sound/MainGame/numGo.ogg");
          }
          // timeStep is at most 59, so digits[1] reaches at most 68. That carries at most 6 into
          // digits[2], and digits[2] then reaches at most 11, so one minute carry with %= 6 is
          // enough.
          digits[1] += timeStep;
          if (digits[1] > 9)
          {
            digits[2] += digits[1] / 10;
            digits[1] %= 10;
            if (digits[2] > 5)
            {
              digits[3] += 1;
              digits[2] %= 6;
              if (digits[3] > 9)
              {
                digits[4] += 1;
                digits[3] = 0;
              }
            }
          }
        }
        else
        {
          // The last step may pass the total, so the counter ends on the total itself.
          digits[4] = levelParams[2] / 600;
          // Example: 125 seconds gives digits 0, 2, 0, 5, shown as 02:05; 725 seconds gives 1, 2,
          // 0, 5, shown as 12:05.
          digits[3] = levelParams[2] / 60 % 10;
          digits[2] = levelParams[2] % 60 / 10;
          digits[1] = levelParams[2] % 10;
          phase = COUNT_BONUS;
        }
        break;
      case COUNT_BONUS: 
        // Only mode 1 counts a bonus, one unit per tick up to bonusTicks. Mode 0 stops at once,
        // and clearing animating makes every later call do nothing.
        if (mode == 1)
        {
          if (digits[5] < bonusTicks) {
            digits[5] += 1;
          } else {
            SoundManager.stop("Sound/MainGame/numGo.ogg");
            animating = false;
          }
        }
        else
        {
          SoundManager.stop("Sound/MainGame/numGo.ogg");
          animating = false;
        }
        break;
      }
    }
  }

  @Override
  public final void load()
  {
    noImage = Draw.loadSprite("GameOver/ClickNo.png", GLES10.GL_LINEAR);
    okImage = Draw.loadSprite("GameOver/ClickOK.png", GLES10.GL_LINEAR);
    textBackImage = Draw.loadSprite("GameOver/TextBack.png", GLES10.GL_LINEAR);
    digitImage = Draw.loadSprite("GameOver/OverNum.png", GLES10.GL_LINEAR);
    startImage = Draw.loadSprite("GameOver/start0.png", GLES10.GL_LINEAR);
    startImageAlt = Draw.loadSprite("GameOver/start1.png", GLES10.GL_LINEAR);
    buttonImages = new Sprite[2];
    // Both buttons start in the idle image until a touch highlights one.
    for (int i = 0; i < 2; i++) {
      buttonImages[i] = noImage;
    }
    String str = null;
    int count = 0;
    // Mode 0 uses an animation with 7 sprite rects and mode 1 one with 5; the count sets how many
    // rects are copied into layout.
    switch (mode)
    {
      case 0: 
        str = "GameOver/GameOver";
        count = 7;
        break;
      case 1: 
        str = "GameOver/AGameOver";
        count = 5;
    }
    // The same base path names both the .anu animation and the .txt file whose lines are passed
    // alongside it.
    animData = new MapData(str + ".anu", TextUtils.readLines(str + ".txt"), (byte)0);
    
    animPlayer = new MapWalker(animData);
    layout = new int[count][4];
    for (int i = 0; i < count; i++) {
      // Taking the rects from the animation keeps hit tests and number positions aligned with the
      // drawn art.
      layout[i] = animPlayer.getSpriteRect(i);
    }
    SoundManager.load("Sound/Public/Bt.ogg");
    SoundManager.load("Sound/MainGame/numGo.ogg");
    // The music is not started while the activity is paused; onResume starts it later.
    if (!MainActivity.paused) {
      SoundManager.play("Sound/Public/music.ogg", true);
    }
  }

  @Override
  public final void onKey(KeyEvent event) {}

  @Override
  public final void onTouch(MotionEvent event)
  {
    int x = (int)event.getX();
    int y = (int)event.getY();
    int j;
    int p;
    // p is the first and j one past the last layout index of the two buttons for this mode.
    if (mode == 1)
    {
      j = 5;
      p = 3;
    }
    else
    {
      j = 7;
      p = 5;
    }
    for (int i = 0; i < 2; i++) {
      pressOffsets[i] = 0;
    }
    buttonImages[0] = noImage;
    buttonImages[1] = noImage;
    // Releasing over a button acts on it, while any other action only
    // highlights the button under the finger. Highlights are cleared above on every event, so
    // moving off a button drops its highlight.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      for (int i = p; i < j; i++) {
        // Only the two button rects are tested; a release anywhere else does nothing.
        if (HitTest.inRect(x, y, layout[i][0], layout[i][1], layout[i][2], layout[i][3])) {
          switch (mode)
          {
          case 0: 
            switch (i)
            {
            case 5: 
              SoundManager.play("Sound/Public/Bt.ogg");
              pendingSwitch = true;
              MainActivity.getCurrentView().setScreen(new MainMenuScreen());
              return;
            case 6: 
              SoundManager.play("Sound/Public/Bt.ogg");
              // levelProgress.sizes[0] has already been advanced by enter() if the level was
              // finished.
              int stageIndex = ModeSelectScreen.levelProgress.sizes[0];
              // New awards take priority: the achievement screen opens before any replay or
              // purchase check.
              if (unlockedAwards.size() > 0)
              {
                MainActivity.getCurrentView().setScreen(new AchievementScreen(mode));
                return;
              }
              // When the stage index is 20 and checkPurchase returns 0 for stageTags[0], a message
              // with what 3 and purchaseIndex 0 is posted and this screen stays.
              if ((stageIndex == 20) && (new PaymentSender(MainActivity.getAppContext()).checkPurchase(GameConstants.stageTags[0]) == 0))
              {
                MainActivity.purchaseIndex = 0;
                Message msg = new Message();
                msg.what = 3;
                MainActivity.postMessage(msg);
                return;
              }
              pendingSwitch = true;
              MainActivity.getCurrentView().setScreen(new MainGameScreen(mode));
              return;
            }
            break;
          case 1: 
            switch (i)
            {
            case 3: 
              SoundManager.play("Sound/Public/Bt.ogg");
              pendingSwitch = true;
              MainActivity.getCurrentView().setScreen(new MainMenuScreen());
              return;
            case 4: 
              SoundManager.play("Sound/Public/Bt.ogg");
              if (unlockedAwards.size() > 0)
              {
                MainActivity.getCurrentView().setScreen(new AchievementScreen(mode));
                return;
              }
              pendingSwitch = true;
              MainActivity.getCurrentView().setScreen(new MainGameScreen(mode));
            }
            break;
          }
          // Any hit ends the handler, even a button whose case switched nothing.
          return;
        }
      }
    }
    else {
      // Any action other than a release only highlights the first button found under the finger.
      for (int i = p; i < j; i++) {
        if (HitTest.inRect(x, y, layout[i][0], layout[i][1], layout[i][2], layout[i][3]))
        {
          // j - i - 1 maps the first button to slot 1 and the second to slot 0, matching
          // drawPressedButtons, which draws slot 0 at the second rect and slot 1 at the first. The
          // offset is 1 for the first button and 3 for the second.
          buttonImages[(j - i - 1)] = okImage;
          pressOffsets[(j - i - 1)] = (3 - (j - i - 1) * 2);
          break;
        }
      }
    }
  }

  /**
   * Draws both button images, then a label strip centred on each. textBackImage holds four equal
   * rows: idle labels use rows 0 and 1, and pressed labels use row 3 for slot 0 and row 2 for slot
   * 1.
   */
  private void drawPressedButtons(int first, int second, TextRenderer t)
  {
    t.drawSprite(buttonImages[0], layout[second][0], layout[second][1], 4097);
    t.drawSprite(buttonImages[1], layout[first][0], layout[first][1], 4097);
    int w = textBackImage.getWidth();
    int h = textBackImage.getHeight() >> 2;
    // Centring uses noImage's size for both button states.
    int l0 = layout[second][0] + (noImage.getWidth() - w) / 2;
    int t0 = layout[second][1] + (noImage.getHeight() - h) / 2;
    int l1 = layout[first][0] + (noImage.getWidth() - w) / 2;
    int t1 = layout[first][1] + (noImage.getHeight() - h) / 2;
    t.drawSpriteTransformed(textBackImage, 0, h * (0 + pressOffsets[0]), w, h, 0, l0, t0);
    t.drawSpriteTransformed(textBackImage, 0, h * (1 + pressOffsets[1]), w, h, 0, l1, t1);
  }

  @Override
  public final void draw(TextRenderer t)
  {
    // The background animation is drawn first so the stars, digits and buttons sit on top of it.
    animPlayer.draw(t, 400, 240);
    // digitImage holds 11 equal-width glyphs; w is one glyph and spaces the time digits.
    int w = digitImage.getWidth() / 11;
    int i;
    switch (mode)
    {
    case 0: 
      drawPressedButtons(5, 6, t);
      // During the reveal, all three empty stars are drawn under the animating ones so the empty
      // places show from the start.
      if (state == 0) {
        for (i = 0; i < 3; i++) {
          t.drawSprite(startImageAlt, layout[i][0], layout[i][1], 4097);
        }
      }
      // Only earned stars have effects; the rest keep the empty image at 314.
      for (i = 0; i < levelParams[6]; i++) {
        particles[i].draw(t, startImage);
      }
      for (i = levelParams[6]; i < 3; i++) {
        t.drawSprite(startImageAlt, layout[i][0], layout[i][1], 4097);
      }
      TextUtils.drawNumber(t, digitImage, false, digits[0], 11, layout[3][0] + 10, layout[3][1], 4097);
      TextUtils.drawNumber(t, digitImage, false, digits[4], 11, layout[4][0] + 10, layout[4][1], 4097);
      TextUtils.drawNumber(t, digitImage, false, digits[3], 11, layout[4][0] + 10 + w, layout[4][1], 4097);
      // Glyph 11 is drawn between the minute and second digits, two glyph widths in.
      TextUtils.drawNumber(t, digitImage, true, 11, 11, layout[4][0] + 10 + w * 2, layout[4][1], 4097);
      TextUtils.drawNumber(t, digitImage, false, digits[2], 11, layout[4][0] + 10 + w * 3, layout[4][1], 4097);
      TextUtils.drawNumber(t, digitImage, false, digits[1], 11, layout[4][0] + 10 + w * 4, layout[4][1], 4097);
      break;
    case 1: 
      drawPressedButtons(3, 4, t);
      // Mode 1 places each number at the vertical middle of its rect instead of its top.
      TextUtils.drawNumber(t, digitImage, false, digits[0], 11, layout[0][0] + 10, layout[0][1] + layout[0][3] / 2, 65537);
      TextUtils.drawNumber(t, digitImage, false, digits[4], 11, layout[1][0] + 10, layout[1][1] + layout[1][3] / 2, 65537);
      TextUtils.drawNumber(t, digitImage, false, digits[3], 11, layout[1][0] + 10 + w, layout[1][1] + layout[1][3] / 2, 65537);
      TextUtils.drawNumber(t, digitImage, true, 11, 11, layout[1][0] + 10 + w * 2, layout[1][1] + layout[1][3] / 2, 65537);
      TextUtils.drawNumber(t, digitImage, false, digits[2], 11, layout[1][0] + 10 + w * 3, layout[1][1] + layout[1][3] / 2, 65537);
      TextUtils.drawNumber(t, digitImage, false, digits[1], 11, layout[1][0] + 10 + w * 4, layout[1][1] + layout[1][3] / 2, 65537);
      TextUtils.drawNumber(t, digitImage, false, digits[5], 11, layout[2][0] + 10, layout[2][1] + layout[2][3] / 2, 65537);
    }
  }

  @Override
  public final void dispose()
  {
    // Cleared so the next run's bonus counts from zero and does not leak into stats[9].
    bonusTicks = 0;
    // The shared result counters are reset only after this screen has consumed them in enter().
    Counters.INSTANCE.reset();
    noImage.release();
    okImage.release();
    textBackImage.release();
    digitImage.release();
    startImage.release();
    startImageAlt.release();
    for (int i = 0; i < 3; i++)
    {
      startImages[i].release();
      startImages[i] = null;
    }
    noImage = null;
    okImage = null;
    textBackImage = null;
    digitImage = null;
    startImage = null;
    startImageAlt = null;
    layout = null;
    // The animation data is released before its player is disposed.
    animData.release();
    animData = null;
    animPlayer.dispose();
    animPlayer = null;
    MapRegistry.releaseExpired();
    // All three sounds used by this screen are unloaded, including the music started in load().
    SoundManager.unload("Sound/Public/music.ogg");
    SoundManager.unload("Sound/Public/Bt.ogg");
    SoundManager.unload("Sound/MainGame/numGo.ogg");
  }

  @Override
  public final void tick()
  {
    // Nothing advances while active is true; enter() clears it once the results are ready.
    if (!active) {
      switch (mode)
      {
      case 0: 
        switch (state)
        {
        case 0: 
          if (stepIndex < levelParams[6])
          {
            // Shakes the view on every reveal tick while screen shaking is enabled; the vibrate
            // argument grows with the star count, for example 300 for three stars.
            if (ScreenConfig.concussionEnabled)
            {
              MainActivity.getCurrentView().shake();
              MainActivity.getCurrentView().vibrate(100 * levelParams[6]);
            }
            // Stars appear one after another; the next starts once the current one finishes
            int count = stepIndex + 1;
            // Earlier stars keep animating while the current one plays; stepIndex moves on only
            // when the newest star finishes.
            for (int i = 0; i < count; i++)
            {
              particles[i].advance();
              if ((i == stepIndex) && (particles[i].isFinished())) {
                stepIndex += 1;
              }
            }
          }
          else
          {
            // With zero stars earned, this is reached on the first tick and counting starts at
            // once.
            setState(1);
          }
          break;
        case 1: 
          updateCounter();
          // The revealed stars keep animating while the counters run.
          for (int i = 0; i < levelParams[6]; i++) {
            particles[i].advance();
          }
          break;
        }
        break;
      case 1: 
        // Mode 1 has no stars, so the counters start on the first tick.
        updateCounter();
      }
    }
  }

  @Override
  public final void onPause()
  {
    // The music is paused before the base class handles the pause.
    SoundManager.pause("Sound/Public/music.ogg");
    super.onPause();
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    // Restarts the looping music after the base resume, also covering the case where load()
    // skipped it while paused.
    SoundManager.play("Sound/Public/music.ogg", true);
  }

  // Stores the level result, updates the totals and unlocks the earned awards
  @Override
  public final void enter()
  {
    // This relies on load() having run first, because startImage, startImageAlt and layout are
    // read here to fill startImages and to place the stars.
    super.enter();
    // Reloads the saved progress and award data, when a save exists, so the updates below start
    // from the stored values.
    if (SaveManager.hasSave())
    {
      SaveManager.load("LEVEL");
      SaveManager.load("HONER");
    }
    // The same array as Counters.INSTANCE.counters, not a copy, so it must be read before
    // dispose() resets the counters.
    levelParams = Counters.INSTANCE.counters;
    // Adding 1 keeps the step at least 1, so the count always ends, in about 20 ticks whatever the
    // score.
    scoreStep = (levelParams[3] / 20 + 1);
    timeStep = (levelParams[2] / 20 + 1);
    // The cap at 59 lets updateCounter carry the seconds with a single minute step.
    if (timeStep > 59) {
      timeStep = 59;
    }
    profile = HonorScores.INSTANCE;
    stats = new int[14];
    digits = new int[6];
    for (int i = 0; i < 6; i++) {
      digits[i] = 0;
    }
    unlockedAwards = new ArrayList<Integer>();
    pressOffsets = new int[2];
    for (int i = 0; i < 2; i++) {
      pressOffsets[i] = 0;
    }
    startImages = new Sprite[3];
    for (int i = 0; i < 3; i++) {
      startImages[i] = startImageAlt;
    }
    // Earned stars use startImage and the rest use startImageAlt; levelParams[6] above 3 would
    // overrun this array.
    for (int i = 0; i < levelParams[6]; i++) {
      startImages[i] = startImage;
    }
    phase = COUNT_SCORE;
    switch (mode)
    {
    case 0: 
      // Only mode 0 tracks the best star count of the current stage in column 5. Row 1001 collects
      // totals: column 15 gains the stars improved on and column 16 counts stages first brought to
      // three stars. Example: best 1, now 3 adds 2 to column 15, stores 3 and adds 1 to column 16.
      if (levelParams[6] > ModeSelectScreen.levelProgress.grid[ModeSelectScreen.levelProgress.sizes[0]][5])
      {
        ModeSelectScreen.levelProgress.grid[1001][15] += levelParams[6] - ModeSelectScreen.levelProgress.grid[ModeSelectScreen.levelProgress.sizes[0]][5];
        ModeSelectScreen.levelProgress.grid[ModeSelectScreen.levelProgress.sizes[0]][5] = levelParams[6];
        if (levelParams[6] == 3) {
          ModeSelectScreen.levelProgress.grid[1001][16] += 1;
        }
      }
      break;
    }
    SaveManager.save("LEVEL");
    SaveManager.markSaved();
    // This run's values are added into the running totals in row 1001, in both modes.
    ModeSelectScreen.levelProgress.grid[1001][7] += levelParams[1];
    ModeSelectScreen.levelProgress.grid[1001][8] += levelParams[2];
    ModeSelectScreen.levelProgress.grid[1001][9] += levelParams[4];
    ModeSelectScreen.levelProgress.grid[1001][10] += levelParams[3];
    ModeSelectScreen.levelProgress.grid[1001][11] += AchievementTexts.counter;
    ModeSelectScreen.levelProgress.grid[1001][14] += levelParams[5];
    // Cleared after being added so the next run does not count it again.
    AchievementTexts.counter = 0;
    stats[0] = levelParams[0];
    stats[1] = levelParams[3];
    stats[2] = ModeSelectScreen.levelProgress.grid[1001][7];
    stats[3] = ModeSelectScreen.levelProgress.grid[1001][8];
    stats[4] = ModeSelectScreen.levelProgress.grid[1001][9];
    stats[5] = ModeSelectScreen.levelProgress.grid[1001][10];
    stats[6] = ModeSelectScreen.levelProgress.grid[1001][11];
    // Columns 6 and 12 of row 1001 are only read here; this method does not change them.
    stats[7] = ModeSelectScreen.levelProgress.grid[1001][6];
    stats[8] = ModeSelectScreen.levelProgress.grid[1001][12];
    stats[9] = bonusTicks;
    // This is read before sizes[0] advances below, so it is the best star count of the stage
    // just played, not of the next one.
    stats[10] = ModeSelectScreen.levelProgress.grid[ModeSelectScreen.levelProgress.sizes[0]][5];
    stats[11] = ModeSelectScreen.levelProgress.grid[1001][15];
    stats[12] = ModeSelectScreen.levelProgress.grid[1001][14];
    stats[13] = ModeSelectScreen.levelProgress.grid[1001][16];
    // Moves the stage index on only after a finished mode 0 level, never past 999, and writes 1
    // into column 0 of the new stage's row.
    if ((mode == 0) && (MainGameScreen.levelFinished))
    {
      if (ModeSelectScreen.levelProgress.sizes[0] < 999) {
        ModeSelectScreen.levelProgress.sizes[0] += 1;
      }
      ModeSelectScreen.levelProgress.grid[ModeSelectScreen.levelProgress.sizes[0]][0] = 1;
    }
    SaveManager.save("LEVEL");
    SaveManager.markSaved();
    // Each check below unlocks award k at most once: only while HonorScores.values[k] is 0,
    // setting it to 1 and adding k to unlockedAwards. Example: stats[0] of 12 with none unlocked
    // adds 0, 1 and 2.
    if ((stats[0] >= 3) && (HonorScores.values[0] == 0))
    {
      HonorScores.values[0] = 1;
      unlockedAwards.add(Integer.valueOf(0));
    }
    if ((stats[0] >= 5) && (HonorScores.values[1] == 0))
    {
      HonorScores.values[1] = 1;
      unlockedAwards.add(Integer.valueOf(1));
    }
    if ((stats[0] >= 10) && (HonorScores.values[2] == 0))
    {
      HonorScores.values[2] = 1;
      unlockedAwards.add(Integer.valueOf(2));
    }
    if ((stats[0] >= 20) && (HonorScores.values[3] == 0))
    {
      HonorScores.values[3] = 1;
      unlockedAwards.add(Integer.valueOf(3));
    }
    if ((stats[0] >= 30) && (HonorScores.values[4] == 0))
    {
      HonorScores.values[4] = 1;
      unlockedAwards.add(Integer.valueOf(4));
    }
    // The score thresholds use this run's score only, while stats[2] onward mostly hold running
    // totals.
    if ((stats[1] >= 1000) && (HonorScores.values[5] == 0))
    {
      HonorScores.values[5] = 1;
      unlockedAwards.add(Integer.valueOf(5));
    }
    if ((stats[1] >= 3000) && (HonorScores.values[6] == 0))
    {
      HonorScores.values[6] = 1;
      unlockedAwards.add(Integer.valueOf(6));
    }
    if ((stats[1] >= 5000) && (HonorScores.values[7] == 0))
    {
      HonorScores.values[7] = 1;
      unlockedAwards.add(Integer.valueOf(7));
    }
    if ((stats[2] >= 100) && (HonorScores.values[8] == 0))
    {
      HonorScores.values[8] = 1;
      unlockedAwards.add(Integer.valueOf(8));
    }
    if ((stats[2] >= 1000) && (HonorScores.values[9] == 0))
    {
      HonorScores.values[9] = 1;
      unlockedAwards.add(Integer.valueOf(9));
    }
    if ((stats[2] >= 10000) && (HonorScores.values[10] == 0))
    {
      HonorScores.values[10] = 1;
      unlockedAwards.add(Integer.valueOf(10));
    }
    if ((stats[2] >= 100000) && (HonorScores.values[11] == 0))
    {
      HonorScores.values[11] = 1;
      unlockedAwards.add(Integer.valueOf(11));
    }
    if ((stats[2] >= 1000000) && (HonorScores.values[12] == 0))
    {
      HonorScores.values[12] = 1;
      unlockedAwards.add(Integer.valueOf(12));
    }
    if ((stats[3] >= 600) && (HonorScores.values[13] == 0))
    {
      HonorScores.values[13] = 1;
      unlockedAwards.add(Integer.valueOf(13));
    }
    if ((stats[3] >= 6000) && (HonorScores.values[14] == 0))
    {
      HonorScores.values[14] = 1;
      unlockedAwards.add(Integer.valueOf(14));
    }
    if ((stats[3] >= 60000) && (HonorScores.values[15] == 0))
    {
      HonorScores.values[15] = 1;
      unlockedAwards.add(Integer.valueOf(15));
    }
    if ((stats[3] >= 600000) && (HonorScores.values[16] == 0))
    {
      HonorScores.values[16] = 1;
      unlockedAwards.add(Integer.valueOf(16));
    }
    if ((stats[3] >= 6000000) && (HonorScores.values[17] == 0))
    {
      HonorScores.values[17] = 1;
      unlockedAwards.add(Integer.valueOf(17));
    }
    if ((stats[4] >= 100) && (HonorScores.values[18] == 0))
    {
      HonorScores.values[18] = 1;
      unlockedAwards.add(Integer.valueOf(18));
    }
    if ((stats[4] >= 1000) && (HonorScores.values[19] == 0))
    {
      HonorScores.values[19] = 1;
      unlockedAwards.add(Integer.valueOf(19));
    }
    if ((stats[4] >= 10000) && (HonorScores.values[20] == 0))
    {
      HonorScores.values[20] = 1;
      unlockedAwards.add(Integer.valueOf(20));
    }
    if ((stats[5] >= 5000) && (HonorScores.values[21] == 0))
    {
      HonorScores.values[21] = 1;
      unlockedAwards.add(Integer.valueOf(21));
    }
    if ((stats[5] >= 50000) && (HonorScores.values[22] == 0))
    {
      HonorScores.values[22] = 1;
      unlockedAwards.add(Integer.valueOf(22));
    }
    if ((stats[5] >= 500000) && (HonorScores.values[23] == 0))
    {
      HonorScores.values[23] = 1;
      unlockedAwards.add(Integer.valueOf(23));
    }
    if ((stats[5] >= 5000000) && (HonorScores.values[24] == 0))
    {
      HonorScores.values[24] = 1;
      unlockedAwards.add(Integer.valueOf(24));
    }
    if ((stats[5] >= 50000000) && (HonorScores.values[25] == 0))
    {
      HonorScores.values[25] = 1;
      unlockedAwards.add(Integer.valueOf(25));
    }
    if ((stats[6] >= 100) && (HonorScores.values[26] == 0))
    {
      HonorScores.values[26] = 1;
      unlockedAwards.add(Integer.valueOf(26));
    }
    if ((stats[6] >= 500) && (HonorScores.values[27] == 0))
    {
      HonorScores.values[27] = 1;
      unlockedAwards.add(Integer.valueOf(27));
    }
    if ((stats[6] >= 1000) && (HonorScores.values[28] == 0))
    {
      HonorScores.values[28] = 1;
      unlockedAwards.add(Integer.valueOf(28));
    }
    if ((stats[6] >= 5000) && (HonorScores.values[29] == 0))
    {
      HonorScores.values[29] = 1;
      unlockedAwards.add(Integer.valueOf(29));
    }
    if ((stats[6] >= 10000) && (HonorScores.values[30] == 0))
    {
      HonorScores.values[30] = 1;
      unlockedAwards.add(Integer.valueOf(30));
    }
    if ((stats[7] >= 50) && (HonorScores.values[31] == 0))
    {
      HonorScores.values[31] = 1;
      unlockedAwards.add(Integer.valueOf(31));
    }
    if ((stats[7] >= 100) && (HonorScores.values[32] == 0))
    {
      HonorScores.values[32] = 1;
      unlockedAwards.add(Integer.valueOf(32));
    }
    if ((stats[7] >= 500) && (HonorScores.values[33] == 0))
    {
      HonorScores.values[33] = 1;
      unlockedAwards.add(Integer.valueOf(33));
    }
    if ((stats[7] >= 1000) && (HonorScores.values[34] == 0))
    {
      HonorScores.values[34] = 1;
      unlockedAwards.add(Integer.valueOf(34));
    }
    if ((stats[7] >= 5000) && (HonorScores.values[35] == 0))
    {
      HonorScores.values[35] = 1;
      unlockedAwards.add(Integer.valueOf(35));
    }
    if ((stats[8] >= 10) && (HonorScores.values[36] == 0))
    {
      HonorScores.values[36] = 1;
      unlockedAwards.add(Integer.valueOf(36));
    }
    if ((stats[8] >= 50) && (HonorScores.values[37] == 0))
    {
      HonorScores.values[37] = 1;
      unlockedAwards.add(Integer.valueOf(37));
    }
    if ((stats[8] >= 100) && (HonorScores.values[38] == 0))
    {
      HonorScores.values[38] = 1;
      unlockedAwards.add(Integer.valueOf(38));
    }
    if ((stats[8] >= 500) && (HonorScores.values[39] == 0))
    {
      HonorScores.values[39] = 1;
      unlockedAwards.add(Integer.valueOf(39));
    }
    if ((stats[8] >= 1000) && (HonorScores.values[40] == 0))
    {
      HonorScores.values[40] = 1;
      unlockedAwards.add(Integer.valueOf(40));
    }
    if ((stats[9] >= 10) && (HonorScores.values[41] == 0))
    {
      HonorScores.values[41] = 1;
      unlockedAwards.add(Integer.valueOf(41));
    }
    if ((stats[9] >= 20) && (HonorScores.values[42] == 0))
    {
      HonorScores.values[42] = 1;
      unlockedAwards.add(Integer.valueOf(42));
    }
    if ((stats[9] >= 30) && (HonorScores.values[43] == 0))
    {
      HonorScores.values[43] = 1;
      unlockedAwards.add(Integer.valueOf(43));
    }
    if ((stats[9] >= 50) && (HonorScores.values[44] == 0))
    {
      HonorScores.values[44] = 1;
      unlockedAwards.add(Integer.valueOf(44));
    }
    if ((stats[9] >= 100) && (HonorScores.values[45] == 0))
    {
      HonorScores.values[45] = 1;
      unlockedAwards.add(Integer.valueOf(45));
    }
    // These use equality, so at most one of awards 46 to 48 can unlock from one run, chosen by the
    // stage's best star count.
    if ((stats[10] == 1) && (HonorScores.values[46] == 0))
    {
      HonorScores.values[46] = 1;
      unlockedAwards.add(Integer.valueOf(46));
    }
    if ((stats[10] == 2) && (HonorScores.values[47] == 0))
    {
      HonorScores.values[47] = 1;
      unlockedAwards.add(Integer.valueOf(47));
    }
    if ((stats[10] == 3) && (HonorScores.values[48] == 0))
    {
      HonorScores.values[48] = 1;
      unlockedAwards.add(Integer.valueOf(48));
    }
    if ((stats[11] >= 100) && (HonorScores.values[49] == 0))
    {
      HonorScores.values[49] = 1;
      unlockedAwards.add(Integer.valueOf(49));
    }
    if ((stats[11] >= 500) && (HonorScores.values[50] == 0))
    {
      HonorScores.values[50] = 1;
      unlockedAwards.add(Integer.valueOf(50));
    }
    if ((stats[11] >= 1000) && (HonorScores.values[51] == 0))
    {
      HonorScores.values[51] = 1;
      unlockedAwards.add(Integer.valueOf(51));
    }
    if ((stats[11] >= 2000) && (HonorScores.values[52] == 0))
    {
      HonorScores.values[52] = 1;
      unlockedAwards.add(Integer.valueOf(52));
    }
    if ((stats[11] >= 3000) && (HonorScores.values[53] == 0))
    {
      HonorScores.values[53] = 1;
      unlockedAwards.add(Integer.valueOf(53));
    }
    // Award 54 needs only a positive value, unlike the fixed thresholds around it.
    if ((stats[12] > 0) && (HonorScores.values[54] == 0))
    {
      HonorScores.values[54] = 1;
      unlockedAwards.add(Integer.valueOf(54));
    }
    if ((stats[12] >= 20) && (HonorScores.values[55] == 0))
    {
      HonorScores.values[55] = 1;
      unlockedAwards.add(Integer.valueOf(55));
    }
    if ((stats[12] >= 200) && (HonorScores.values[56] == 0))
    {
      HonorScores.values[56] = 1;
      unlockedAwards.add(Integer.valueOf(56));
    }
    if ((stats[12] >= 1000) && (HonorScores.values[57] == 0))
    {
      HonorScores.values[57] = 1;
      unlockedAwards.add(Integer.valueOf(57));
    }
    if ((stats[12] >= 5000) && (HonorScores.values[58] == 0))
    {
      HonorScores.values[58] = 1;
      unlockedAwards.add(Integer.valueOf(58));
    }
    if ((stats[13] >= 10) && (HonorScores.values[59] == 0))
    {
      HonorScores.values[59] = 1;
      unlockedAwards.add(Integer.valueOf(59));
    }
    if ((stats[13] >= 20) && (HonorScores.values[60] == 0))
    {
      HonorScores.values[60] = 1;
      unlockedAwards.add(Integer.valueOf(60));
    }
    if ((stats[13] >= 200) && (HonorScores.values[61] == 0))
    {
      HonorScores.values[61] = 1;
      unlockedAwards.add(Integer.valueOf(61));
    }
    if ((stats[13] >= 1000) && (HonorScores.values[62] == 0))
    {
      HonorScores.values[62] = 1;
      unlockedAwards.add(Integer.valueOf(62));
    }
    if ((stats[13] >= 5000) && (HonorScores.values[63] == 0))
    {
      HonorScores.values[63] = 1;
      unlockedAwards.add(Integer.valueOf(63));
    }
    // The award flags are saved after all checks so every unlock from this run is stored together.
    SaveManager.save("HONER");
    SaveManager.markSaved();
    // Only the first levelParams[6] entries are created; tick and draw never go past that count.
    particles = new StageIntro[3];
    for (int i = 0; i < levelParams[6]; i++)
    {
      particles[i] = new StageIntro();
      int[] spriteRect = layout[i];
      StageIntro intro = particles[i];
      // Each star effect starts at the centre of its star rect; for example, a rect at 100, 50 of
      // size 40 by 30 gives 120, 65.
      int centerX = spriteRect[0] + (spriteRect[2] >> 1);
      int centerY = spriteRect[1] + (spriteRect[3] >> 1);
      intro.init(centerX, centerY);
    }
    // Clearing active lets tick() run the star reveal and the counters, and setState(0) begins
    // with the reveal.
    active = false;
    // Counting starts with the score phase, set earlier in this method.
    animating = true;
    setState(0);
  }
}
