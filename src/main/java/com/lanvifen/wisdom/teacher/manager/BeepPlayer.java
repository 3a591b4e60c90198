/*
 * Plays a short raw audio resource on the music stream and can also vibrate. The constructor
 * points the activity's volume keys at the music stream and keeps only the application context.
 * beep releases any player still held in the player field before asking startPlayback for a new
 * one. stopPlayback stops and drops that held player.
 */
package com.lanvifen.wisdom.teacher.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.io.IOException;

public class BeepPlayer {

    private static final String TAG = "BeepPlayer";

    private final Context context;
    private boolean enabled = true;
    private boolean vibrateEnabled = false;
    private MediaPlayer player;
    private final int rawResId;
    private boolean looping;

    public BeepPlayer(Activity activity, int rawResId, boolean looping) {
        // Points the hardware volume keys at STREAM_MUSIC, which is the stream the beep plays on.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Keeps the application context rather than the activity, so a player built later does not
        // hold the activity.
        this.context = activity.getApplicationContext();
        this.rawResId = rawResId;
        this.looping = looping;
    }

    /**
     * Builds a fresh player on every call and returns it started, or returns null after releasing
     * it if the resource cannot be loaded. Each player releases itself when it completes or fails.
     */
    public MediaPlayer startPlayback() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Log.w(TAG, "Failed to beep " + what + ", " + extra);
                mediaPlayer.stop();
                mediaPlayer.release();
                return true;
            }
        });
        try {
            AssetFileDescriptor file = context.getResources().openRawResourceFd(rawResId);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                // The descriptor is closed in finally, so it is closed even when setDataSource
                // throws. The player no longer needs it once setDataSource has returned.
                file.close();
            }
            // Plays at 10% of the stream volume on both channels.
            mediaPlayer.setVolume(0.10f, 0.10f);
            mediaPlayer.setLooping(looping);
            // prepare is synchronous and blocks the calling thread until the resource is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
            return mediaPlayer;
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            mediaPlayer.release();
            return null;
        }
    }

    /**
     * 发出声音
     */
    public synchronized void beep() {
        if (enabled) {
            // Releasing the previous player first means rapid beeps restart the sound instead of
            // layering several players.
            stopPlayback();
            player = startPlayback();
        }
        if (vibrateEnabled){
            Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Vibrates for 200 ms.
                vibrator.vibrate(200L);
            }
        }
    }

    /**
     * 停止
     */
    public void stopPlayback() {
        // Calling stop on a player that has already released itself through its completion or
        // error listener throws. The catch absorbs that, and the reference is only cleared when
        // stop and release succeed.
        try {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception ignored) {

        }

    }
}
