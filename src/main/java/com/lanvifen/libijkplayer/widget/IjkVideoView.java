/*
 * Plays one video at a time on the platform MediaPlayer inside ijkplayer's AndroidMediaPlayer
 * wrapper and draws it on a child TextureView. setVideoPath opens a new player and prepares it
 * asynchronously. currentState tracks what the player has reached and targetState what the caller
 * asked for, so start, pause and seekTo called early are recorded and carried out in the prepared
 * callback. The surface and the player may appear in either order, and whichever comes second
 * joins them. onMeasure fits the texture to the video's aspect ratio and rotation.
 */
package com.lanvifen.libijkplayer.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Video view on the platform player (ijkplayer's AndroidMediaPlayer; the native player is not
 * available). The picture is drawn on a TextureView, which keeps the video's aspect ratio and can be
 * turned in quarter steps.
 */
public class IjkVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final String TAG = "IjkVideoView";

    /**
     * Only PREPARED, PLAYING, PAUSED and COMPLETED count as playable in isInPlaybackState; IDLE,
     * PREPARING and ERROR do not.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private TextureView textureView;
    /**
     * Wraps the TextureView's SurfaceTexture while it is available and is null otherwise; a player
     * opened without it gets it later in onSurfaceTextureAvailable.
     */
    private Surface surface;
    private AndroidMediaPlayer mediaPlayer;
    private Uri uri;
    private int currentState = STATE_IDLE;
    // The state asked for by the caller, reached once the player is prepared.
    private int targetState = STATE_IDLE;
    /**
     * Position in ms asked for before the player was playable; 0 means none.
     */
    private int seekWhenPrepared;
    private int videoWidth;
    private int videoHeight;
    /**
     * Last degrees given to setVideoRotation, read by onMeasure to swap the picture's sides on
     * quarter turns.
     */
    private int videoRotation;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    public IjkVideoView(Context context) {
        super(context);
        initView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        textureView = new TextureView(context);
        // The view listens for the texture itself, so the creation and destruction of the surface
        // reach the player.
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /**
     * A local path or an http(s) URL; the player is prepared at once and starts when start() was
     * asked for.
     */
    public void setVideoPath(String path) {
        uri = Uri.parse(path);
        // Drops a seek pending from the previous video before the new player opens.
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // Passes false to keep targetState, so a start() asked for before the switch still takes
        // effect once the new player is prepared.
        release(false);
        mediaPlayer = new AndroidMediaPlayer();
        // Listeners go on the platform player inside the wrapper, and the caller's listeners are
        // then handed the wrapper.
        MediaPlayer player = mediaPlayer.getInternalMediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                currentState = STATE_PREPARED;
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                requestLayout();
                if (onPreparedListener != null) {
                    // The caller's listener runs before the pending seek and start, so it sees the
                    // player prepared but not yet playing.
                    onPreparedListener.onPrepared(mediaPlayer);
                }
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);
                }
                // This is where a start() made while preparing takes effect, e.g. setVideoPath
                // followed at once by start().
                if (targetState == STATE_PLAYING) {
                    start();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                requestLayout();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // COMPLETED still counts as playable, so a later start() or seekTo() acts on this
                // same player at once.
                currentState = STATE_COMPLETED;
                targetState = STATE_COMPLETED;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mediaPlayer);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                reportError(what, extra);
                // Handled here, so the platform does not report a completion after it.
                return true;
            }
        });
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            // Any of the caught exceptions from here to prepareAsync is reported as
            // MEDIA_ERROR_UNKNOWN through reportError.
            player.setDataSource(getContext(), uri);
            // Without a surface yet, onSurfaceTextureAvailable attaches it once the texture
            // exists.
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
            // Set only after prepareAsync returns; if it throws, the state becomes ERROR instead.
            currentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "Unable to open content: " + uri, e);
            reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void reportError(int what, int extra) {
        Log.d(TAG, "Error: " + what + "," + extra);
        // Both states become ERROR, so start() and seekTo() only record what was asked until a new
        // path opens a new player.
        currentState = STATE_ERROR;
        targetState = STATE_ERROR;
        if (onErrorListener != null) {
            onErrorListener.onError(mediaPlayer, what, extra);
        }
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    /**
     * targetState is set even when the player is not yet playable, so a start() before preparation
     * finishes plays once onPrepared runs.
     */
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // Only a playing player is paused; otherwise just the wish is recorded, and a targetState
        // of PAUSED also stops a deferred start in onPrepared.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    /**
     * Before the player is prepared the position is kept and sought once it is.
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // onPrepared calls seekTo again with this value once the player is playable; a seek to
            // 0 here is the same as none.
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /**
     * -1 until the player is prepared.
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            // The wrapper's long milliseconds are narrowed to int.
            return (int) mediaPlayer.getDuration();
        }
        return -1;
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Background play needs ijkplayer's player service, which is not here: the player always
     * belongs to the view.
     */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    /**
     * Lets the player go on without a picture.
     */
    public void enterBackground() {
        if (mediaPlayer != null) {
            // The player keeps playing without a picture; onSurfaceTextureAvailable attaches a
            // surface again when a new texture becomes available.
            mediaPlayer.getInternalMediaPlayer().setSurface(null);
        }
    }

    /**
     * Ends a player left running by enterBackground.
     */
    public void stopBackgroundPlay() {
        // Clears targetState as well, so nothing starts again afterwards.
        release(true);
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            try {
                // stop() can throw IllegalStateException in states where it is not allowed, e.g.
                // before preparation; that is logged and the release still runs.
                mediaPlayer.getInternalMediaPlayer().stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stop before prepared", e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            // The platform player is reset before the wrapper releases it.
            mediaPlayer.getInternalMediaPlayer().reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            // openVideo passes false, so the requested state carries over to the next player; true
            // leaves nothing pending.
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    /**
     * Turns the picture by the given degrees (quarter steps), keeping it inside the view.
     */
    public void setVideoRotation(int degree) {
        videoRotation = degree;
        // Turns about the texture's centre, the default pivot; the layout pass then resizes it for
        // the new orientation.
        textureView.setRotation(degree);
        requestLayout();
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view itself takes whatever size its parent allows; only the texture child is fitted.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int childWidth = width;
        int childHeight = height;
        // Until the video size is known, or while any size is zero, the texture fills the whole
        // view.
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // A quarter turn swaps the picture's sides on screen.
            boolean quarterTurn = Math.abs(videoRotation) % 180 == 90;
            int shownWidth = quarterTurn ? videoHeight : videoWidth;
            int shownHeight = quarterTurn ? videoWidth : videoHeight;
            // Compares aspect ratios by cross-multiplying in long to avoid overflow, e.g.
            // 1920x1080 in a 1080x1920 view: 1920*1920 > 1080*1080, so width 1080 and height
            // 1080*1080/1920 = 607.
            if ((long) shownWidth * height > (long) width * shownHeight) {
                childWidth = width;
                childHeight = (int) ((long) width * shownHeight / shownWidth);
            } else {
                childHeight = height;
                childWidth = (int) ((long) height * shownWidth / shownHeight);
            }
            // E.g. a 1920x1080 video turned 90 in a 1080x1920 view is shown 1080 wide and 1920
            // tall and fits exactly, so the texture is measured 1920x1080 before it is turned.
            if (quarterTurn) {
                // The texture is laid out unturned and then rotated about its centre.
                int swap = childWidth;
                childWidth = childHeight;
                childHeight = swap;
            }
        }
        // No onLayout here: FrameLayout places the child from this measured size and centres it
        // through its CENTER gravity.
        textureView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Covers both orders: a player that already exists gets the surface now, otherwise
        // openVideo attaches it.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.getInternalMediaPlayer().setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player lets go of the surface before the surface is released.
        if (mediaPlayer != null) {
            mediaPlayer.getInternalMediaPlayer().setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself; a new one arrives
        // later through onSurfaceTextureAvailable.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
