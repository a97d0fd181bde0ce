/*
 * Keeps every loaded sound in static maps keyed by asset path: effect paths map to SoundPool
 * sample ids and track paths to prepared MediaPlayers, each made once and reused until unload. All
 * public methods are synchronized on the class, so the maps, the lazily made pool and the volumes
 * change under one lock. The volume setters clamp to 0..maxVolume, and a level becomes a 0..1 gain
 * by dividing by maxVolume.
 */
package com.ly.a12.util;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.ly.a12.MainActivity;

import java.util.HashMap;

/**
 * Plays the game's sound assets: short effects through a SoundPool, music through a MediaPlayer
 * for each track. Volumes run from 0 (off) to 30 (full); the volume keys step them by volumeStep.
 */
public final class SoundManager {
    public static final int maxVolume = 30;
    public static int volumeStep = 5;
    /**
     * These are public and writable, but assigning musicVolume directly skips the clamp and does
     * not reach the open players; only setMusicVolume does both.
     */
    public static int musicVolume = maxVolume;
    public static int soundVolume = maxVolume;

    private static SoundPool pool;
    private static final HashMap<String, Integer> effects = new HashMap<String, Integer>();
    private static final HashMap<String, MediaPlayer> players = new HashMap<String, MediaPlayer>();

    private static AssetFileDescriptor open(String path) throws Exception {
        return MainActivity.getAppContext().getAssets().openFd(path);
    }

    /** Loads an effect once; later calls with the same path do nothing. */
    public static synchronized void load(String path) {
        if (effects.containsKey(path)) {
            return;
        }
        try {
            if (pool == null) {
                // The pool is made on the first load, with up to 8 streams at once on the music
                // stream and sample-rate quality 0.
                pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
            }
            AssetFileDescriptor fd = open(path);
            // The descriptor is closed only after pool.load returns; if opening or loading throws,
            // no entry is stored, so a later load or play tries again.
            effects.put(path, pool.load(fd, 1));
            fd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Plays an effect, loading it first when needed. */
    public static synchronized void play(String path) {
        load(path);
        Integer id = effects.get(path);
        if (id != null && soundVolume > 0) {
            // A soundVolume of 15 gives a gain of 15 / 30 = 0.5 on both channels; the effect plays
            // at priority 1, with no repeat and at normal rate.
            float volume = soundVolume / (float) maxVolume;
            pool.play(id, volume, volume, 1, 0, 1.0F);
        }
    }

    /** Starts a track, or goes on with it after pause; a playing track goes on as it is. */
    public static synchronized void play(String path, boolean loop) {
        try {
            MediaPlayer player = players.get(path);
            if (player == null) {
                player = new MediaPlayer();
                AssetFileDescriptor fd = open(path);
                // An asset lies inside the packed application file, so the player gets the shared
                // descriptor together with this asset's start offset and length.
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
                // prepare runs synchronously, so the player is ready to start once stored; later
                // calls skip this whole block.
                player.prepare();
                players.put(path, player);
            }
            // Looping and volume are set on every call, so a second play can change looping, and
            // the isPlaying check keeps a running track from restarting.
            player.setLooping(loop);
            applyMusicVolume(player);
            if (!player.isPlaying()) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void pause(String path) {
        MediaPlayer player = players.get(path);
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /** Stops a track; the next play starts it from the beginning. */
    public static synchronized void stop(String path) {
        MediaPlayer player = players.get(path);
        if (player != null) {
            if (player.isPlaying()) {
                // Pausing and seeking, rather than MediaPlayer.stop, keep the player prepared;
                // after stop, start would need another prepare, which play does not do for stored
                // players.
                player.pause();
            }
            player.seekTo(0);
        }
    }

    /** Frees an effect or a track. */
    public static synchronized void unload(String path) {
        MediaPlayer player = players.remove(path);
        if (player != null) {
            player.release();
        }
        // A path may be both an effect and a track, so both maps are cleared; pool is used only
        // when an effect id was found, so it is never null here.
        Integer id = effects.remove(path);
        if (id != null) {
            pool.unload(id);
        }
    }

    public static synchronized void setMusicVolume(int volume) {
        // With maxVolume 30, 35 becomes 30 and -5 becomes 0; the new level goes to every stored
        // player, paused ones included.
        musicVolume = Math.max(0, Math.min(maxVolume, volume));
        for (MediaPlayer player : players.values()) {
            applyMusicVolume(player);
        }
    }

    public static synchronized void setSoundVolume(int volume) {
        soundVolume = Math.max(0, Math.min(maxVolume, volume));
    }

    /** Steps both volumes, within 0 and maxVolume. */
    public static synchronized void adjustVolume(int delta) {
        setMusicVolume(musicVolume + delta);
        setSoundVolume(soundVolume + delta);
    }

    private static void applyMusicVolume(MediaPlayer player) {
        float volume = musicVolume / (float) maxVolume;
        player.setVolume(volume, volume);
    }
}
