/*
 * Wraps a MediaPlayer for one source so that a SeekBar and a listener stay in step with it. The
 * constructor starts asynchronous preparation, and play() before onPrepared only records the
 * request. onPrepared then seeks to the start position, sets the bar's range, reports the times
 * and plays if asked. While playing, a runnable on the main-thread handler moves the bar every 500
 * ms and posts itself again only while the player reports it is playing. The prepared flag guards
 * every player call, and release() ends all of it.
 */
package com.lanvifen.wisdom.teacher.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.SeekBar;

import java.io.IOException;

/**
 * Plays one audio file or URL with the platform MediaPlayer. The seek bar follows playback in
 * milliseconds and seeks when the user lets go of it; the listener gets the times as text.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "AudioPlayer";

    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private AudioPlayerListener listener;
    /**
     * Posts to the main looper, so progress updates and the constructor's error report touch the
     * SeekBar on the UI thread, whatever thread built the player.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean prepared;
    /**
     * Set by play() before preparation, cleared by pause(), and used once in onPrepared.
     */
    private boolean playWhenPrepared;
    // The position to start from, also reported until the player is prepared.
    private int startPosition;

    /**
     * A pause or completion ends the chain, because the run that finds isPlaying false posts
     * nothing more.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared) {
                int position = mediaPlayer.getCurrentPosition();
                seekBar.setProgress(position);
                if (listener != null) {
                    listener.onProgressTime(TimeFormatter.formatDuration(position));
                }
                if (mediaPlayer.isPlaying()) {
                    handler.postDelayed(this, 500);
                }
            }
        }
    };

    /**
     * @param startProgress the position in ms to start from (e.g. where the teacher left off)
     */
    public AudioPlayer(String path, SeekBar seekBar, int startProgress, AudioPlayerListener listener) {
        this.seekBar = seekBar;
        this.listener = listener;
        // A negative start such as -1 becomes 0.
        this.startPosition = Math.max(0, startProgress);
        seekBar.setOnSeekBarChangeListener(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "cannot open " + path, e);
            // Reported after the constructor returns, as a player error would be.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AudioPlayer.this.listener != null) {
                        AudioPlayer.this.listener.onError();
                    }
                }
            });
        }
    }

    public void play() {
        if (mediaPlayer == null) {
            return;
        }
        if (!prepared) {
            playWhenPrepared = true;
            return;
        }
        mediaPlayer.start();
        // Any pending run is removed first, so a second play() does not start a second 500 ms
        // chain.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void pause() {
        playWhenPrepared = false;
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void release() {
        // Drops both the progress runnable and the constructor's queued error post, and clearing
        // the listener means no callback arrives after release.
        handler.removeCallbacksAndMessages(null);
        listener = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    /**
     * The playing position in ms.
     */
    public int getPosition() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        // Before preparation, after release or after an error, the stored start position is
        // reported, including a drag made in the meantime.
        return startPosition;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        int duration = mp.getDuration();
        // getDuration can be -1 when the length is unknown, so the bar's max is clamped at 0.
        seekBar.setMax(Math.max(duration, 0));
        // Seeks only inside the track: with a 60000 ms duration, a start of 75000 is not sought,
        // so playback begins at 0, though 75000 is still reported as the start time.
        if (startPosition > 0 && startPosition < duration) {
            mp.seekTo(startPosition);
        }
        seekBar.setProgress(startPosition);
        if (listener != null) {
            listener.onDurationTime(TimeFormatter.formatDuration(Math.max(duration, 0)));
            listener.onProgressTime(TimeFormatter.formatDuration(startPosition));
            listener.onPrepared();
        }
        // Cleared before play() so the deferred request is honoured only once.
        if (playWhenPrepared) {
            playWhenPrepared = false;
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        // Back to the start, ready to play again.
        startPosition = 0;
        seekBar.setProgress(0);
        // After an error, prepared is false and the seek is skipped.
        if (prepared) {
            mp.seekTo(0);
        }
        if (listener != null) {
            listener.onProgressTime(TimeFormatter.formatDuration(0));
            listener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(TAG, "onError what=" + what + " extra=" + extra);
        handler.removeCallbacks(progressTask);
        prepared = false;
        if (listener != null) {
            listener.onError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags update the text here, because playback reports its own time from
        // progressTask.
        if (fromUser && listener != null) {
            listener.onProgressTime(TimeFormatter.formatDuration(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The bar is not moved by playback while the user drags it.
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(seekBar.getProgress());
            if (mediaPlayer.isPlaying()) {
                // Restarts the chain that onStartTrackingTouch removed; a paused player leaves the
                // bar where the user put it.
                handler.post(progressTask);
            }
        } else {
            // Before preparation the dragged position is kept, and onPrepared seeks to it.
            startPosition = seekBar.getProgress();
        }
    }

    /**
     * Times arrive as "HH:mm:ss". The other hooks may be overridden (calling super) as needed.
     */
    public abstract static class AudioPlayerListener {

        public abstract void onProgressTime(String time);

        public abstract void onDurationTime(String time);

        public void onPrepared() {
        }

        public void onCompletion() {
        }

        public void onError() {
        }
    }
}
