/*
 * Shadows MediaPlayer with two flags and no audio. setDataSource clears prepared, prepare sets it,
 * start demands it and sets playing, and pause and release clear the flags. Seeking, looping and
 * volume do nothing.
 */
package com.ly.a12.start;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;

/**
 * The host's part of a MediaPlayer: the device's audio output. It keeps whether the player is
 * prepared and playing, and plays nothing.
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer {
    private boolean prepared;
    private boolean playing;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        prepared = false;
    }

    @Implementation
    protected void prepare() {
        prepared = true;
    }

    @Implementation
    protected void start() {
        if (!prepared) {
            // Throws as a real player started before prepare does, so a missing prepare after
            // setDataSource shows up in runs.
            throw new IllegalStateException("start before prepare");
        }
        playing = true;
    }

    @Implementation
    protected void pause() {
        playing = false;
    }

    @Implementation
    protected void seekTo(int msec) {
    }

    @Implementation
    protected boolean isPlaying() {
        return playing;
    }

    @Implementation
    protected void setLooping(boolean looping) {
    }

    @Implementation
    protected void setVolume(float left, float right) {
    }

    @Implementation
    protected void release() {
        playing = false;
        prepared = false;
    }
}
