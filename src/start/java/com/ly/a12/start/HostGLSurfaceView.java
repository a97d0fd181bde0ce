/*
 * Replaces GLSurfaceView.requestRender so that it only increments a shared static counter; Host's
 * GL thread polls the counter and draws when it changes, so nothing renders without a request.
 */
package com.ly.a12.start;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * The host's part of a GLSurfaceView drawn only when dirty: it counts the frames asked for, which
 * the host's GL thread then draws, one for each request, as the device's GL thread does.
 */
@Implements(GLSurfaceView.class)
public class HostGLSurfaceView extends ShadowGLSurfaceView {
    /** Frames asked for since the start. */
    public static volatile int requests;

    @Implementation
    protected void requestRender() {
        requests++;
    }
}
