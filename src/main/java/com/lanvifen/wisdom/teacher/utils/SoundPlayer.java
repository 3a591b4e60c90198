/*
 * Plays short raw sounds through one SoundPool. load maps a name to a loaded resource, play looks
 * the sound up by that name, and release frees the pool when it is no longer needed.
 */
package com.lanvifen.wisdom.teacher.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;

import java.util.HashMap;
import java.util.Map;

/**
 * 音频播放器
 */
public class SoundPlayer {
    private SoundPool soundPool;
    private Map<String, Integer> sounds;
    /**
     * Counts how many more loads are accepted; it starts at maxStreams.
     */
    private int remainingCapacity;

    public SoundPlayer(int maxStreams, int streamType) {
        soundPool = new SoundPool(maxStreams, streamType, 1);
        remainingCapacity = maxStreams;
        sounds = new HashMap<>();
    }

    public SoundPlayer(int maxStreams) {
        this(maxStreams, AudioManager.STREAM_RING);
    }

    public SoundPlayer load(Context context, @NonNull String name, @RawRes int resId) {
        // Once the count reaches zero, later loads are dropped silently; reloading an existing
        // name replaces its id but still uses a slot.
        if (remainingCapacity == 0) return this;
        remainingCapacity--;
        // SoundPool.load works asynchronously, so a play call right after it may produce no sound.
        sounds.put(name, soundPool.load(context, resId, 1));
        return this;
    }

    public void play(@NonNull String name, boolean loop) {
        // Unknown names are ignored; loop -1 repeats until stopped and 0 plays once, with volumes,
        // priority and rate all 1.
        if (sounds.containsKey(name))
            soundPool.play(sounds.get(name), 1, 1, 1, loop ? -1 : 0, 1);
    }

    public void playOnce(@NonNull String name) {
        play(name, false);
    }

    public void release() {
        if (soundPool != null) soundPool.release();
    }


}
