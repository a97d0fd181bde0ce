/*
 * Runs the same game loop and host interface as the GL view but draws with a Canvas. Each frame
 * the current scene draws into a fixed 800x480 offscreen bitmap, which is scaled by ScreenConfig's
 * scale factors, shifted by any shake offset and posted to the surface. The game thread, started
 * by the first surfaceCreated, switches scenes, feeds stored key and touch events to the scene,
 * ticks it and draws synchronously on the same thread. Input callbacks only store the newest
 * events, the static instance routes host calls, and runOnGLThread does nothing here.
 */
package com.ly.a12.display;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obvetor.framework.Draw;
import com.obvetor.framework.graphics.CanvasGraphics;
import com.ly.a12.MainActivity;
import com.ly.a12.anim.Animation;
import com.ly.a12.util.Helper;
import com.ly.a12.util.ScreenConfig;
import com.ly.a12.util.SoundManager;

import java.util.Vector;

public final class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback, GameHost, Runnable {

    private static long startTime = 0L;
    /**
     * Set by setPaused(true); the next setPaused(false) adds the elapsed time to pausedDuration.
     */
    private static long pauseStart = 0L;
    private static long pausedDuration = 0L;

    // per-frame screen shake offsets (x row, y row), multiplied by 3 pixels
    private static final int[][] offsets = { { -1, 1, -1, 0, 1, -1, 1, 0 }, { -1, 0, 1, -1, 1, 0, -1, 1 } };

    /**
     * The scene always draws at 800x480 into this bitmap, and onTouchEvent divides by the same
     * scale factors so touches land in these coordinates.
     */
    private static final Bitmap frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
    private static final Canvas frameCanvas = new Canvas(frameBitmap);
    /**
     * Reused for every frame and reset before use.
     */
    private static final Matrix transform = new Matrix();

    /**
     * Set by the constructor; the host methods act through it.
     */
    public static GameSurfaceView instance = null;

    private boolean needsRedraw = false;
    private volatile boolean stopRequested = false;
    private volatile boolean paused = false;
    /**
     * Set by setScreen() and cleared by the game thread after adopting nextScene.
     */
    private boolean sceneChanged = true;
    private boolean drawEnabled = true;

    private int pollInterval = 20;
    /**
     * Target loop period in ms, also the paused sleep step; the constructor sets 50.
     */
    private int frameInterval = 1;
    private int frameCount = 0;
    /**
     * -1 means no shake. shake() sets it to 7, and each drawn frame steps it down by one, so a
     * shake lasts 8 frames.
     */
    private int shakeIndex = -1;

    private Thread gameThread = null;
    private Vector pendingTasks = new Vector();
    private Vibrator vibrator = null;
    private CanvasGraphics graphics = null;
    private SurfaceHolder surfaceHolder = null;
    private BaseScreen currentScene = null;
    private BaseScreen nextScene = null;
    /**
     * Holds the canvas between lockCanvas and unlockCanvasAndPost within drawFrame.
     */
    private Canvas lockedCanvas = null;
    private Paint paint = null;

    private KeyEvent pendingKey = null;
    /**
     * Only the newest event is kept; the loop consumes it.
     */
    private MotionEvent pendingTouch = null;

    public GameSurfaceView(MainActivity activity) {
        super(activity);
        instance = this;
        this.setKeepScreenOn(true);
        this.vibrator = MainActivity.getVibrator();
        this.paint = new Paint();
        this.paint.setTypeface(Typeface.create("Courier", Typeface.NORMAL));
        this.paint.setFakeBoldText(true);
        ScreenConfig.fontSize = (int) this.paint.getTextSize();
        this.paint.setTextSize(ScreenConfig.baseSize);
        this.graphics = new CanvasGraphics();
        // The paint must be set before getLineHeight is read below.
        this.graphics.setPaint(this.paint);
        ScreenConfig.lineHeight = this.graphics.getLineHeight();
        ScreenConfig.halfLineHeight = ScreenConfig.lineHeight >> 1;
        this.surfaceHolder = this.getHolder();
        // The callback is what starts the game thread in surfaceCreated.
        this.surfaceHolder.addCallback(this);
        this.setFocusable(true);
        instance.pollInterval = 20;
        instance.frameInterval = 50;
        currentScene = new LogoScreen();
        setScreen(currentScene);
        startTime = System.currentTimeMillis();
        pausedDuration = 0L;
        SharedPreferences prefs = MainActivity.getSharedPrefs("Options");
        // Missing values default to concussion off, both sound flags on and both volumes 30.
        ScreenConfig.concussionEnabled = prefs.getBoolean("OptionsConcussion", false);
        ScreenConfig.musicEnabled = prefs.getBoolean("OptionsYinxiao", true);
        ScreenConfig.soundEnabled = prefs.getBoolean("OptionsMusic1", true);
        SoundManager.setMusicVolume(prefs.getInt("OptionsMusic", 30));
        SoundManager.setSoundVolume(prefs.getInt("OptionsSound", 30));
    }

    /**
     * Without a surface lockCanvas returns null and the frame is skipped, so the shake index does
     * not advance that frame.
     */
    private void drawFrame() {
        lockedCanvas = surfaceHolder.lockCanvas();
        if (null == lockedCanvas) {
            return;
        }
        graphics.setCanvas(frameCanvas);
        // The bitmap keeps the previous frame, so it is cleared to opaque black before the scene
        // draws.
        Draw.fillScreen(graphics, 0xFF000000);
        currentScene.draw(graphics);
        int offsetX = 0;
        int offsetY = 0;
        if (shakeIndex >= 0) {
            offsetX = offsets[0][shakeIndex] * 3;
            offsetY = offsets[1][shakeIndex] * 3;
            shakeIndex -= 1;
        }
        GameSurfaceView.transform.reset();
        GameSurfaceView.transform.setScale(ScreenConfig.scaleX, ScreenConfig.scaleY);
        // The offset is added after scaling, so a shake moves the image by 3 screen pixels
        // whatever the scale; with scale 1.5 the 800-wide bitmap fills 1200 pixels and index 7
        // shifts it by (0, 3).
        GameSurfaceView.transform.postTranslate(offsetX, offsetY);
        lockedCanvas.drawBitmap(frameBitmap, GameSurfaceView.transform, paint);
        surfaceHolder.unlockCanvasAndPost(lockedCanvas);
    }

    @Override
    public final void shake() {
        // Sets 7, the last index of the 8-entry offset rows.
        instance.shakeIndex = (offsets[0]).length - 1;
    }

    @Override
    public final void vibrate(long ms) {
        instance.vibrator.vibrate(ms);
    }

    @Override
    public final void runOnGLThread(Animation task, int code) {
        // Returns at once: the task is neither loaded nor disposed and its taskCode is left as it
        // was.
        return;
    }

    @Override
    public final void setScreen(BaseScreen scene) {
        instance.nextScene = scene;
        instance.sceneChanged = true;
    }

    @Override
    public final void setPaused(boolean paused) {
        instance.paused = paused;
        if (instance.currentScene == null) {
            return;
        }
        if (paused) {
            pauseStart = System.currentTimeMillis();
            instance.currentScene.onPause();
        } else {
            if (pauseStart < 1) {
                pauseStart = System.currentTimeMillis();
            }
            pausedDuration += System.currentTimeMillis() - pauseStart;
            instance.currentScene.onResume();
        }
    }

    @Override
    public final void redraw() {
        // Draws right away on the calling thread instead of waiting for the loop.
        instance.drawFrame();
    }

    @Override
    public final AssetManager getAssets() {
        return instance.getResources().getAssets();
    }

    @Override
    public final void quit() {
        // The loop ends after its current pass and then calls exitApp().
        instance.stopRequested = true;
    }

    @Override
    public final void confirmExit() {
        Message message = new Message();
        message.what = 2;
        MainActivity.postMessage(message);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        pendingKey = event;
        return true;
    }

    @Override
    public final boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        Helper.handleEvent();
        return true;
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        pendingKey = event;
        return true;
    }

    @Override
    public final boolean onKeyShortcut(int keyCode, KeyEvent event) {
        Helper.handleEvent();
        return true;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        pendingKey = event;

        if (KeyEvent.ACTION_UP == event.getAction()) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                SoundManager.adjustVolume(SoundManager.volumeStep);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                SoundManager.adjustVolume(-SoundManager.volumeStep);
                break;
            }
        }

        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Stored already converted to 800x480 coordinates, as a copy: the platform recycles the
        // event once this returns.
        event.setLocation(event.getX() / ScreenConfig.scaleX, event.getY() / ScreenConfig.scaleY);
        pendingTouch = MotionEvent.obtain(event);
        return true;
    }

    @Override
    public final void run() {
        try {
            while (!stopRequested) {
                while (paused) {
                    // Wakes every frameInterval ms to check for a resume.
                    Thread.sleep(frameInterval);
                }
                long lastTime = System.currentTimeMillis();
                frameCount += 1;
                if (sceneChanged) {
                    BaseScreen scene = nextScene;
                    // exit() runs only for a scene that is left for good. The reference is cleared before
                    // System.gc() so the old scene can be collected.
                    if ((currentScene != null) && currentScene.pendingSwitch) {
                        currentScene.exit();
                        currentScene = null;
                        System.gc();
                    }
                    currentScene = scene;
                    if (scene.active) {
                        scene.enter();
                    }
                    sceneChanged = false;
                } else {
                    // Any touch other than UP stays stored and is redelivered to the scene each
                    // pass until replaced.
                    if (pendingTouch != null) {
                        int touchAction = pendingTouch.getAction();
                        if (touchAction == MotionEvent.ACTION_HOVER_MOVE) {
                            // 转换touch为up，让后续pendingtouch等于null
                            pendingTouch.setAction(MotionEvent.ACTION_UP);
                        } else {
                            currentScene.onTouch(pendingTouch);
                            if (touchAction == MotionEvent.ACTION_UP) {
                                pendingTouch = null;
                            }
                        }
                    }
                    // A key that is not yet released is passed to onKey on every pass until its UP
                    // arrives.
                    if (pendingKey != null) {
                        int action = pendingKey.getAction();
                        if ((KeyEvent.KEYCODE_BACK == pendingKey.getKeyCode()) && (KeyEvent.ACTION_UP == action)) {
                            MainActivity.getCurrentView().confirmExit();
                        }
                        currentScene.onKey(pendingKey);
                        if (KeyEvent.ACTION_UP == action) {
                            pendingKey = null;
                        }
                    }
                    currentScene.tick();
                    if (drawEnabled) {
                        // Drawing happens on this game thread, so a scene's draw never runs at the
                        // same time as its tick.
                        drawFrame();
                    }
                }
                // A pass that took 12 ms sleeps 38 ms; one longer than frameInterval does not
                // sleep.
                long sleepTime = lastTime + frameInterval - System.currentTimeMillis();
                if (sleepTime > 0) {
                    Thread.sleep(sleepTime);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Reached both after quit() and after an exception.
        MainActivity.exitApp();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // No size is recorded here; drawing relies on ScreenConfig's scale factors.
        Helper.handleEvent();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        Helper.handleEvent();
        // Only the first surface starts the thread; a recreated surface reuses the running loop.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // The loop keeps running; drawFrame gets a null canvas while there is no surface and skips
        // the frame.
        Helper.handleEvent();
    }
}
