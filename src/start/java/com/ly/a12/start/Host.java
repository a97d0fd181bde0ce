/*
 * Drives MainActivity under Robolectric as the device would. start builds the activity, then
 * either hands the Canvas view an 800x480 surface or sets up the GL renderer and starts a thread
 * that draws whenever HostGLSurfaceView counts a new render request. Input methods build events,
 * pass them straight to the view or activity, and then run the main looper for 120 ms so the game
 * reacts before the next event. Each pass of idle and waitFor also prints any new toast or dialog.
 */
package com.ly.a12.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ly.a12.MainActivity;
import com.ly.a12.display.GameGLView;
import com.ly.a12.display.GameSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Does what the phone does for the game: starts MainActivity, hands its view a surface and the
 * player's touches and keys, runs the main looper, and, for the GL view, calls the renderer in
 * the GL thread's place.
 */
public final class Host {
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    private Thread glThread;
    /**
     * Volatile, so the GL thread sees the write in stop and leaves its loop.
     */
    private volatile boolean running = true;
    private Toast lastToast;
    private android.app.Dialog lastDialog;

    /** Starts the game, with the GL view when gl is true. */
    public Host start(boolean gl) {
        if (gl) {
            ConfigurationInfo info = new ConfigurationInfo();
            // 0x20000 is OpenGL ES 2.0 in reqGlEsVersion's form, with the major version in the
            // high 16 bits; it is set before setup, so the configuration is in place when the
            // activity starts.
            info.reqGlEsVersion = 0x20000;
            ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(am).setDeviceConfigurationInfo(info);
        }
        // setup takes the activity through create, start and resume until it is visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        if (gl) {
            final GameGLView view = GameGLView.instance;
            // The renderer gets its created and changed calls before the thread draws its first
            // frame.
            newGlContext();
            glThread = new Thread(() -> {
                int drawn = 0;
                while (running) {
                    // A frame is drawn when the request count differs from the last one seen;
                    // several requests arriving between two checks give one frame, because drawn
                    // jumps straight to the latest count.
                    if (drawn != HostGLSurfaceView.requests) {
                        drawn = HostGLSurfaceView.requests;
                        view.onDrawFrame(null);
                    } else {
                        SystemClock.sleep(2);
                    }
                }
            }, "GL");
            // A daemon thread does not keep the JVM alive if stop is never called; an exception
            // from onDrawFrame ends the thread, which glDrawing then reports.
            glThread.setDaemon(true);
            glThread.start();
        } else {
            GameSurfaceView view = GameSurfaceView.instance;
            // Created before changed, as on a device, with the same 800x480 size as
            // HostSurfaceView's bitmap.
            view.surfaceCreated(view.getHolder());
            view.surfaceChanged(view.getHolder(), 0, 800, 480);
        }
        return this;
    }

    /** Runs the main looper for ms milliseconds of real time. */
    public void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The do-while runs the looper at least once, even for 0 ms; each pass runs all due
        // main-thread work, prints anything new and sleeps 10 ms of real time.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            report();
            SystemClock.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; false when it did not within ms. */
    public boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            report();
            // The condition is checked after the looper runs, so work posted by the last input
            // counts; on timeout the loop ends without a final check.
            if (condition.getAsBoolean()) {
                return true;
            }
            SystemClock.sleep(10);
        }
        return false;
    }

    private void report() {
        Toast toast = ShadowToast.getLatestToast();
        // Compared by identity, so each toast and each shown dialog is printed once, however many
        // passes see it.
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " "
                    + shadowOf((AlertDialog) dialog).getMessage());
        }
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Touches go to the GL view when one exists, and otherwise to the Canvas view.
        if (GameGLView.instance != null) {
            GameGLView.instance.onTouchEvent(event);
        } else {
            GameSurfaceView.instance.onTouchEvent(event);
        }
        idle(120);
    }

    /** A finger down and up at one 800x480 point. */
    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** A finger down at one point, moved in steps to another, and up there. */
    public void drag(int x1, int y1, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 4; i++) {
            // There are four moves at quarter steps with integer division: a drag from (0, 0) to
            // (100, 50) moves through (25, 12), (50, 25), (75, 37) and (100, 50).
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    /** A key pressed and released, through the activity. */
    public void key(int keyCode) {
        // The activity's handlers are called directly, not through view dispatch, and the looper
        // runs after the press and again after the release.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle(120);
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(120);
    }

    /** Presses a button of the dialog shown: true for the positive one. */
    public void answerDialog(boolean yes) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(120);
    }

    /** Saves what the surface shows as a PNG file. */
    public void shot(String path) throws IOException {
        Bitmap copy;
        synchronized (HostSurfaceView.screen) {
            // The copy is made while holding the bitmap's lock, and the PNG is written outside it,
            // so the lock is held only for the copy.
            copy = HostSurfaceView.screen.copy(Bitmap.Config.ARGB_8888, false);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            copy.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }

    /** What the device does when it makes a GL context: at start, and after losing one. */
    public void newGlContext() {
        // Called once from start before the GL thread exists, and later by tests to act out a lost
        // context; both calls reach the renderer from the caller's thread.
        GameGLView.instance.onSurfaceCreated(null, null);
        GameGLView.instance.onSurfaceChanged(null, 800, 480);
    }

    /** Whether the GL thread still draws, that is no exception has ended it. */
    public boolean glDrawing() {
        return glThread.isAlive();
    }

    public void stop() {
        running = false;
    }
}
