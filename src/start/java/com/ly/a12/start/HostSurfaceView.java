/*
 * Gives every SurfaceView a holder whose canvas draws straight into one static 800x480 bitmap, so
 * Host.shot reads whatever was drawn last, with no post step.
 */
package com.ly.a12.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a SurfaceView: a surface to draw on, an 800x480 bitmap that the last posted
 * frame stays in.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {
    /** The last frame posted to the surface. */
    public static final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

    private final SurfaceHolder holder = new SurfaceHolder() {
        // One canvas per holder, all on the same shared bitmap; lockCanvas returns it every time,
        // and unlockCanvasAndPost does nothing because the drawing is already in the bitmap.
        private final Canvas canvas = new Canvas(screen);

        // Callbacks are dropped, so surface events come only from Host calling surfaceCreated and
        // surfaceChanged itself.
        public void addCallback(Callback callback) {
        }

        public void removeCallback(Callback callback) {
        }

        public boolean isCreating() {
            return false;
        }

        public void setType(int type) {
        }

        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }

        public Canvas lockCanvas() {
            return canvas;
        }

        public Canvas lockCanvas(Rect dirty) {
            return canvas;
        }

        public void unlockCanvasAndPost(Canvas canvas) {
        }

        // Matches the size of the bitmap.
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, 800, 480);
        }

        public Surface getSurface() {
            // There is no real Surface, so code asking for one gets null.
            return null;
        }
    };

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
