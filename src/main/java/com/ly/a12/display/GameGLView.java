/*
 * Hosts the game on an OpenGL surface that is its own renderer, with a separate game thread that
 * drives the logic. The constructor sets up text metrics, loads option preferences and queues a
 * LogoScreen. The first onSurfaceCreated starts the game thread. Each pass of run() either
 * switches scenes or feeds the latest stored key and touch to the current scene, ticks it and asks
 * for a render. onDrawFrame, on the GL thread, first runs queued animation load or dispose tasks
 * and otherwise draws the scene with the current shake offset. Input callbacks only store events,
 * and the static instance field routes host calls to this view.
 */
package com.ly.a12.display;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetor.framework.TextRenderer;
import com.ly.a12.MainActivity;
import com.ly.a12.anim.Animation;
import com.ly.a12.util.Helper;
import com.ly.a12.util.ScreenConfig;
import com.ly.a12.util.SoundManager;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GameGLView extends GLSurfaceView implements GLSurfaceView.Renderer, GameHost, Runnable {

    private static long startTime = 0L;
    /**
     * Set by setPaused(true); the matching setPaused(false) adds the time since then to
     * pausedDuration.
     */
    private static long pauseStart = 0L;
    private static long pausedDuration = 0L;

    // per-frame screen shake offsets (x row, y row), multiplied by 3 pixels
    private static final int[][] offsets = { { -1, 1, -1, 0, 1, -1, 1, 0 }, { -1, 0, 1, -1, 1, 0, -1, 1 } };

    /**
     * Set by the constructor, so the host methods below always act on the most recently
     * constructed view.
     */
    public static GameGLView instance = null;

    /**
     * Set when the GL surface is created again after the game thread already exists; the next
     * onDrawFrame only rebuilds the text cache and draws nothing.
     */
    private boolean needsRedraw = false;
    /**
     * These three flags are written on one thread and read on another (the UI, game and GL
     * threads), hence volatile.
     */
    private volatile boolean stopRequested = false;
    private volatile boolean paused = false;
    private volatile boolean sceneChanged = true;
    private boolean drawEnabled = true;

    private int pollInterval = 20;
    /**
     * Target loop period in milliseconds, also the sleep step while paused; the constructor makes
     * it 50, about 20 passes per second.
     */
    private int frameInterval = 1;
    private int frameCount = 0;
    /**
     * -1 means no shake. shake() sets it to 7, and each drawn frame uses it and steps it down, so
     * a shake lasts 8 frames; index 7 gives an offset of (0, 3), index 0 gives (-3, -3).
     */
    private int shakeIndex = -1;

    private Thread gameThread = null;
    /**
     * Callers insert at index 0 and onDrawFrame walks from the end, so tasks run oldest first.
     */
    private Vector<Animation> pendingTasks = new Vector<Animation>();
    private Vibrator vibrator = null;
    private TextRenderer renderer = null;
    private BaseScreen currentScene = null;
    /**
     * Written by setScreen() on any thread and adopted by the game thread on its next pass.
     */
    private BaseScreen nextScene = null;
    private Paint paint = null;

    /**
     * Only the newest event is kept; one that arrives before the loop reads the previous one
     * replaces it.
     */
    private KeyEvent pendingKey = null;
    private MotionEvent pendingTouch = null;

    public GameGLView(MainActivity activity) {
        super(activity);

        instance = this;
        renderer = new TextRenderer(activity);
        // Must come before setRenderMode, which GLSurfaceView only accepts once a renderer is set.
        setRenderer(this);
        // A frame is drawn only after requestRender().
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        renderer.setTextSize(ScreenConfig.baseSize);
        this.setKeepScreenOn(true);
        this.vibrator = MainActivity.getVibrator();
        this.paint = new Paint();
        this.paint.setTypeface(Typeface.create("Courier", Typeface.NORMAL));
        this.paint.setFakeBoldText(true);
        // Read before setTextSize, so this records the Paint's default size, not baseSize.
        ScreenConfig.fontSize = (int) this.paint.getTextSize();
        this.paint.setTextSize(ScreenConfig.baseSize);
        ScreenConfig.lineHeight = this.renderer.getLineHeight();
        ScreenConfig.halfLineHeight = ScreenConfig.lineHeight >> 1;
        this.setFocusable(true);
        instance.pollInterval = 20;
        instance.frameInterval = 50;
        currentScene = new LogoScreen();
        // currentScene and nextScene are the same LogoScreen with sceneChanged true, so the first
        // loop pass takes the scene-switch branch for it.
        setScreen(currentScene);
        startTime = System.currentTimeMillis();
        pausedDuration = 0L;
        SharedPreferences prefs = MainActivity.getSharedPrefs("Options");
        // Defaults apply when no value is stored: concussion off, both sound flags on, both
        // volumes 30.
        ScreenConfig.concussionEnabled = prefs.getBoolean("OptionsConcussion", false);
        ScreenConfig.musicEnabled = prefs.getBoolean("OptionsYinxiao", true);
        ScreenConfig.soundEnabled = prefs.getBoolean("OptionsMusic1", true);
        SoundManager.setMusicVolume(prefs.getInt("OptionsMusic", 30));
        SoundManager.setSoundVolume(prefs.getInt("OptionsSound", 30));
    }

    @Override
    public final void shake() {
        // The offsets rows have 8 entries, so this is 7.
        instance.shakeIndex = (offsets[0]).length - 1;
    }

    @Override
    public final void vibrate(long ms) {
        instance.vibrator.vibrate(ms);
    }

    // queues the animation for the GL thread and blocks until it has been processed
    @Override
    public final void runOnGLThread(Animation task, int code) {
        // The GL thread runs load() for 16 and dispose() for 256, then sets the code to 1.
        // With code 1 this returns at once while the task stays queued. Calling it on the GL
        // thread would never return, since onDrawFrame could not run.
        task.taskCode = code;
        instance.pendingTasks.add(0, task);
        instance.requestRender();
        try {
            // Polls every 200 ms, so a call returns up to 200 ms after the GL thread handles the
            // task. An interrupt prints the trace and returns even if the task was not handled.
            while (1 != task.taskCode) {
                Thread.sleep(200);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void setScreen(BaseScreen scene) {
        instance.nextScene = scene;
        // While this is true the game thread skips input and ticking, and onDrawFrame draws
        // nothing.
        instance.sceneChanged = true;
    }

    @Override
    public final void setPaused(boolean paused) {
        instance.paused = paused;
        // With no scene yet, only the flag changes and no pause time is recorded.
        if (instance.currentScene == null) {
            return;
        }
        if (paused) {
            pauseStart = System.currentTimeMillis();
            instance.currentScene.onPause();
        } else {
            // A resume with no earlier pause uses the current time, so it adds 0 to
            // pausedDuration.
            if (pauseStart < 1) {
                pauseStart = System.currentTimeMillis();
            }
            pausedDuration += System.currentTimeMillis() - pauseStart;
            instance.currentScene.onResume();
        }
    }

    @Override
    public final void redraw() {
        // Drawing itself happens later, in onDrawFrame on the GL thread.
        instance.requestRender();
    }

    @Override
    public final AssetManager getAssets() {
        return instance.getResources().getAssets();
    }

    @Override
    public final void quit() {
        // The loop ends after its current pass; later frames then take the clearCache path in
        // onDrawFrame.
        instance.stopRequested = true;
    }

    @Override
    public final void confirmExit() {
        Message message = new Message();
        // Posted to the activity's handler; what code 2 triggers is decided there.
        message.what = 2;
        MainActivity.postMessage(message);
    }

    @Override
    public final void onDrawFrame(GL10 drawGL) {
        // A recreated surface spends one frame rebuilding the cache and draws no scene in it.
        if (this.needsRedraw) {
            this.renderer.rebuildCache();
            this.needsRedraw = false;
            return;
        }
        if (!this.stopRequested) {
            // Removes each task by reference after marking it.
            int i = this.pendingTasks.size() - 1;
            Animation animation = null;
            for (; i >= 0; i--) {
                animation = this.pendingTasks.get(i);
                switch (animation.taskCode) {
                case 16:
                    animation.load();
                    break;
                case 256:
                    animation.dispose();
                    break;
                }
                // Set for every code, not only 16 and 256, so a waiting runOnGLThread()
                // always returns.
                animation.taskCode = 1;
                this.pendingTasks.remove(animation);
            }
            // animation is null only when the queue was empty, so a frame that ran any task, or
            // falls during a scene switch, draws no scene.
            if ((null == animation) && !this.sceneChanged) {
                if (this.shakeIndex >= 0) {
                    int offsetX = offsets[0][this.shakeIndex] * 3;
                    int offsetY = offsets[1][this.shakeIndex] * 3;
                    this.renderer.setOffset(offsetX, offsetY);
                    this.shakeIndex -= 1;
                } else {
                    this.renderer.setOffset(0, 0);
                }
                this.currentScene.draw(this.renderer);
                this.renderer.flush();
            }
            return;
        }
        // Reached only after quit(): each later frame clears the text cache instead of drawing.
        this.renderer.clearCache();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        pendingKey = event;
        return true;
    }

    @Override
    public final boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // Consumed without being stored, so the scene never sees this event.
        Helper.handleEvent();
        return true;
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Returning true consumes the key before an input method sees it; it is stored for the
        // scene like onKeyDown.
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
        // Volume keys are stored for the scene as well as changing the volume by one step each
        // way.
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
    public final void onSurfaceChanged(GL10 drawGL, int width, int height) {
        ScreenConfig.surfaceWidth = width;
        ScreenConfig.surfaceHeight = height;
        // The real surface size is passed to native code here, while onSurfaceCreated always
        // initialises with 800x480.
        MainActivity.getInstance2().nativeResize(width, height);
    }

    @Override
    public final void onSurfaceCreated(GL10 drawGL, EGLConfig config) {
        MainActivity.getInstance2().nativeInitGL(800, 480);
        // Only the first surface gets a game thread; a recreated surface just marks the cache for
        // rebuilding.
        if (this.gameThread == null) {
            this.gameThread = new Thread(this);
            this.gameThread.start();
        } else {
            this.needsRedraw = true;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Scaled into 800x480 coordinates and stored as a copy, since the platform recycles the
        // event after this returns.
        event.setLocation(event.getX() / ScreenConfig.scaleX, event.getY() / ScreenConfig.scaleY);
        pendingTouch = MotionEvent.obtain(event);
        return true;
    }

    @Override
    public final void run() {
        try {
            while (!this.stopRequested) {
                // Sleeps in frameInterval steps, so a resume is seen within about 50 ms.
                while (this.paused) {
                    Thread.sleep(this.frameInterval);
                }
                long lastTime = System.currentTimeMillis();
                this.frameCount += 1;
                if (this.sceneChanged) {
                    BaseScreen scene = this.nextScene;
                    // The old scene is exited only if its pendingSwitch is set; its reference is
                    // cleared before System.gc() so it can be collected.
                    if ((currentScene != null) && currentScene.pendingSwitch) {
                        currentScene.exit();
                        currentScene = null;
                        System.gc();
                    }
                    currentScene = scene;
                    // enter() runs only for a scene that has not entered yet.
                    if (scene.active) {
                        scene.enter();
                    }
                    sceneChanged = false;
                } else {
                    // A touch other than UP stays stored and is sent to the scene on every pass
                    // until a newer event replaces it, so a held DOWN is redelivered every 50 ms.
                    if (pendingTouch != null) {
                        int touchAction = pendingTouch.getAction();
                        if (touchAction == MotionEvent.ACTION_HOVER_MOVE) {
                            // 转换touch为up，让后续pendingtouch等于null
                            pendingTouch.setAction(MotionEvent.ACTION_UP);
                        } else {
                            this.currentScene.onTouch(pendingTouch);
                            if (touchAction == MotionEvent.ACTION_UP) {
                                pendingTouch = null;
                            }
                        }
                    }
                    // Keys work the same way: a key that is not yet released is passed to onKey on
                    // each pass until its UP arrives.
                    if (pendingKey != null) {
                        int action = pendingKey.getAction();
                        if ((KeyEvent.KEYCODE_BACK == pendingKey.getKeyCode()) && (KeyEvent.ACTION_UP == action)) {
                            // Back released calls confirmExit() on the current view, which posts
                            // message 2 to the activity.
                            MainActivity.getCurrentView().confirmExit();
                        }
                        // The back key still reaches the scene after confirmExit().
                        currentScene.onKey(pendingKey);
                        if (KeyEvent.ACTION_UP == action) {
                            pendingKey = null;
                        }
                    }
                    this.currentScene.tick();
                    if (drawEnabled) {
                        this.requestRender();
                    }
                }
                // If the pass took 12 ms with frameInterval 50, this sleeps 38 ms; a pass slower
                // than 50 ms does not sleep at all.
                long sleepTime = lastTime + frameInterval - System.currentTimeMillis();
                if (sleepTime > 0) {
                    Thread.sleep(sleepTime);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // One more render request; when the loop ended through quit(), that frame takes the
        // clearCache path.
        this.requestRender();
        MainActivity.exitApp();
    }
}
