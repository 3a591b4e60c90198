/*
 * Translates between the music stream's device steps and a 0..100 percentage, and reports outside
 * volume changes to one listener. The AudioManager and the broadcast receiver exist only after
 * init; release unregisters the receiver and drops the listener, and init can run again
 * afterwards. Before init, getVolume returns 0 and setVolume does nothing.
 */
package com.lanvifen.wisdom.teacher.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * The media (STREAM_MUSIC) volume as a percentage 0..100, the range of the volume seek bars.
 * Changes made elsewhere, such as with the volume keys, are reported to the listener.
 */
public class VolumeController {

    /**
     * The system sends this broadcast when any stream's volume changes; the receiver filters it
     * down to the music stream.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    private Context context;
    private AudioManager audioManager;
    private VolumeChangeListener listener;
    private BroadcastReceiver receiver;

    public VolumeController(Context context) {
        // The application context outlives any screen, so the registered receiver does not keep an
        // Activity alive.
        this.context = context.getApplicationContext();
    }

    public void init() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The null check makes repeated init calls register only one receiver.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    // A broadcast with no stream extra is treated as a music change.
                    int stream = intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, AudioManager.STREAM_MUSIC);
                    if (stream == AudioManager.STREAM_MUSIC && listener != null) {
                        listener.onVolumeChanged(getVolume());
                    }
                }
            };
            context.registerReceiver(receiver, new IntentFilter(VOLUME_CHANGED_ACTION));
        }
    }

    public int getVolume() {
        if (audioManager == null) return 0;
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (max <= 0) return 0;
        // Example: max 15 and current 7 gives 7*100/15 = 46.67, which rounds to 47.
        return Math.round(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f / max);
    }

    public void setVolume(int percent) {
        if (audioManager == null) return;
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: 47% with max 15 gives 47*15/100 = 7.05, which rounds to 7; 150 is first clamped
        // to 100. Flags 0 means no system volume UI and no sound.
        int value = Math.round(Math.max(0, Math.min(100, percent)) * max / 100f);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }

    public void setListener(VolumeChangeListener listener) {
        this.listener = listener;
    }

    public void setVolumeChangeListener(VolumeChangeListener listener) {
        // Same as setListener.
        setListener(listener);
    }

    public void release() {
        if (receiver != null) {
            // The receiver is unregistered only when registered and then nulled, so calling
            // release twice, or before init, does not throw.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        listener = null;
    }

    public interface VolumeChangeListener {
        void onVolumeChanged(int volume);
    }
}
