/*
 * A video player view that wraps an IjkVideoView with a top bar, a bottom controller, a volume
 * panel, a thumbnail overlay and a reload panel, all inflated from one layout. The host calls
 * setVideoPath, then asks for playback through the VideoCallback; once the player reports
 * prepared, taps toggle play and pause and the controls show and hide. A main-looper handler
 * drives a 500 ms progress poll, and the same handler runs the 3-second auto-hide of the controls.
 * Thumbnails are grabbed on a worker thread and posted back to that handler. The saved position in
 * seekPosition lets a new load resume where the last pause stopped.
 */
package com.lanvifen.wisdom.teacher.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvifen.libijkplayer.widget.IjkVideoView;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.helper.VolumeController;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.ViewAnimator;
import com.lanvifen.wisdom.teacher.view.VerticalSeekBar;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Description:自定义视频view
 */

public class CustomVideoView extends FrameLayout implements View.OnClickListener {
    private Context context;
    private FrameLayout topBar;
    private ImageView backButton;
    private TextView titleView;
    private ImageView thumbView;
    private IjkVideoView videoView;
    private LinearLayout controller;
    private ImageView playButton;
    private SeekBar progressBar;
    private TextView timeText;
    private FrameLayout volumeLayout;
    private VerticalSeekBar volumeBar;
    private ImageView volumeButton;
    private ImageView rotateButton;
    private ImageView screenButton;
    private LinearLayout reloadLayout;
    private TextView failureText;
    private TextView failureHelpText;
    private ImageView centerPlayButton;

    /**
     * True while the user drags the progress bar, so the progress poll stops and does not
     * overwrite the dragged value.
     */
    private boolean seeking;
    /**
     * Tracks whether the top bar and controller are slid out of view; toggleControls flips it
     * after it starts the animations.
     */
    private boolean controlsHidden;
    private boolean volumePanelShown;
    private boolean fullScreen;
    /**
     * Set once the player reports prepared; until then taps on the video do nothing and play
     * requests go to the callback.
     */
    private boolean prepared;

    /**
     * Lets the analytics event for the first play tap fire only once per view instance.
     */
    private boolean firstPlay = true;
    /**
     * Position in milliseconds to resume from, refreshed by getCurrentPosition and applied in
     * onPrepared.
     */
    private int seekPosition;
    /**
     * Length in milliseconds read in onPrepared and used to map progress bar values to positions.
     */
    private long duration;
    private String videoPath;
    private VolumeController volumeController;
    /**
     * Rotation in degrees given to the video view; it cycles 0, -90, -180, -270 and back to 0.
     */
    private int rotation;

    private VideoCallback videoCallback;
    private ControllerAutoHider autoHider = new ControllerAutoHider();

    public CustomVideoView(@NonNull Context context) {
        super(context);
        initPlayer(context);
    }

    public CustomVideoView(@NonNull Context context,
                           @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPlayer(context);
    }

    public CustomVideoView(@NonNull Context context,
                           @Nullable AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomVideoView(@NonNull Context context,
                           @Nullable AttributeSet attrs,
                           int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPlayer(context);
    }

    /**
     * All constructors end here, so every instance loads the native libraries, inflates the layout
     * and wires listeners the same way.
     */
    private void initPlayer(Context context) {
        this.context = context;

        volumeController = new VolumeController(context);
        volumeController.init();

        // Throwable is caught because a failed native load raises an Error, not an Exception; the
        // view is still built so its controls exist.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Throwable t) {
            Log.e("CustomVideoView", "loadLibraries error", t);
        }

        // The order matters, because bindListeners and initVolume use the fields that findViews
        // fills.
        findViews();
        bindListeners();
        initVolume();
    }

    private void findViews() {
        // Inflating with this as root attaches the layout as children of this FrameLayout.
        View rootView = View.inflate(context, R.layout.layout_custom_video_view, this);

        topBar = rootView.findViewById(R.id.fl_topbar);
        backButton = rootView.findViewById(R.id.iv_back);
        titleView = rootView.findViewById(R.id.tv_title);
        thumbView = rootView.findViewById(R.id.iv_thumb);
        videoView = rootView.findViewById(R.id.ijk_video_view);
        controller = rootView.findViewById(R.id.ll_controller);
        playButton = rootView.findViewById(R.id.iv_play);
        progressBar = rootView.findViewById(R.id.seek_bar_progress);
        timeText = rootView.findViewById(R.id.tv_time);
        volumeLayout = rootView.findViewById(R.id.fl_volume);
        volumeBar = rootView.findViewById(R.id.seek_bar_volume);
        volumeButton = rootView.findViewById(R.id.iv_volume);
        rotateButton = rootView.findViewById(R.id.iv_rotate);
        screenButton = rootView.findViewById(R.id.iv_screen);
        reloadLayout = rootView.findViewById(R.id.ll_reload);
        failureText = rootView.findViewById(R.id.tv_failure);
        failureHelpText = rootView.findViewById(R.id.tv_failure_help);
        centerPlayButton = rootView.findViewById(R.id.iv_play_center);
    }

    private void initVolume() {
        // Starts the volume bar at the current level so the slider matches the system before any
        // change.
        volumeBar.setProgress(volumeController.getVolume());
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        screenButton.setOnClickListener(this);
        reloadLayout.setOnClickListener(this);
        centerPlayButton.setOnClickListener(this);

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                LogUtils.logDebug("CustomVideoView", "===>onPrepared");

                // From here on, taps on the video toggle the controls and the play buttons control
                // playback directly.
                prepared = true;
                duration = videoView.getDuration();

                // With a saved position, the player jumps there and the bar, time text and
                // thumbnail are set to that point before play starts.
                if (seekPosition > 0) {
                    videoView.seekTo(seekPosition);
                    loadThumbnail(videoPath, seekPosition);

                    // The long cast stops int overflow: with seekPosition 3,000,000 ms and a max
                    // of 1000 the product is 3e9, above the int range; with duration 6,000,000 the
                    // result is 500.
                    int newProgress = (int) ((long) seekPosition * progressBar.getMax() / duration);
                    progressBar.setProgress(newProgress);

                    String currentText = formatTime(seekPosition);
                    String totalText = formatTime(duration);
                    timeText.setText(String.format("%s/%s", currentText, totalText));
                }

                // Shows the center play button only once the video can start.
                centerPlayButton.setVisibility(VISIBLE);
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // On completion the poll stops, the player goes back to 0 and the bar and time are
                // synced once so the view shows the start.
                stopProgressUpdates();
                videoView.seekTo(0);
                syncProgress();
                updatePlayIcon(false);

                LogUtils.logDebug("CustomVideoView", "===>onCompletion");
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                LogUtils.logDebug("CustomVideoView", "onError===> what=" + what + " extra=" + extra);
                // Returning false leaves error handling to the player's own default behaviour.
                return false;
            }
        });
        videoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer index, so any first touch counts as a down.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (prepared) {
                            toggleControls();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the touch continue to the video view.
                return false;
            }
        });

        // 保持控制栏可见
        controller.setOnTouchListener(new ControllerTouchListener("llController"));
        // These listeners hold the controls open while a finger is on them and restart the hide
        // timer on release.
        progressBar.setOnTouchListener(new ControllerTouchListener("seekBarProgress"));
        volumeLayout.setOnTouchListener(new ControllerTouchListener("flVolume"));
        volumeBar.setOnTouchListener(new ControllerTouchListener("seekBarVolume"));

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtils.logDebug("CustomVideoView", "onProgressChanged: ====> fromUser=" + fromUser + " progress=" + progress);

                // Only user drags update the time text here; the progress poll sets it on its own.
                // Example: duration 600,000 ms, progress 250 of 1000 gives 150,000 ms, shown as
                // 02:30.
                if (fromUser) {
                    int newPosition = (int) (duration * progress / seekBar.getMax());
                    String currentText = formatTime(newPosition);
                    String totalText = formatTime(duration);
                    timeText.setText(String.format("%s/%s", currentText, totalText));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtils.logDebug("CustomVideoView", "====> onStartTrackingTouch");
                seeking = true;
                // Stops the poll so it does not move the thumb back while it is being dragged.
                stopProgressUpdates();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtils.logDebug("CustomVideoView", "====> onStopTrackingTouch");
                seeking = false;
                // The float factor computes the target in floating point: 600,000 ms at 250 of
                // 1000 seeks to 150,000 ms.
                videoView.seekTo((int) ((duration * seekBar.getProgress() * 1f / seekBar.getMax())));
                // The poll restarts only when playback is running; a paused video keeps it off.
                if (videoView.isPlaying()) {
                    startProgressUpdates();
                }
            }
        });

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check stops a loop: the controller's listener below sets this bar,
                // which calls this method with fromUser false.
                if (fromUser && volumeController != null) {
                    volumeController.setVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Keeps the slider in step when the volume changes outside this view.
        volumeController.setVolumeChangeListener(new VolumeController.VolumeChangeListener() {
            @Override
            public void onVolumeChanged(int volume) {
                volumeBar.setProgress(volume);
            }
        });
    }

    /**
     * The constructor argument is not stored.
     */
    class ControllerTouchListener implements OnTouchListener {

        public ControllerTouchListener(String view) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (autoHider != null) {
                        autoHider.cancelHide();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (autoHider != null) {
                        autoHider.scheduleHide();
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Runs on the main looper, so the progress poll, the auto-hide runnable and the thumbnail
     * posts all touch views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Message 1 is the progress poll: each run syncs the bar and schedules the next in
                // 500 ms, unless a drag is in progress.
                case 1:
                    syncProgress();
                    if (!seeking) {
                        sendMessageDelayed(obtainMessage(1), 500);
                    }
                    break;
            }
        }
    };

    private void startProgressUpdates() {
        if (handler != null) {
            // Pending polls are removed first, so repeated calls keep a single chain of messages.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    private void stopProgressUpdates() {
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * Maps position to a 0 to 1000 scale. Example: 90,000 ms of 360,000 ms gives 250. A zero or
     * unknown duration leaves the bar unchanged but still sets the time text.
     */
    private void syncProgress() {
        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        if (duration > 0) {
            // The 1000L literal makes the product long, so long videos do not overflow int.
            long newPosition = 1000L * position / duration;
            progressBar.setProgress((int) newPosition);
        }

        LogUtils.logDebug("CustomVideoView", "syncProgress===> duration=" + duration + " position=" + position);

        String currentText = formatTime(position);
        String totalText = formatTime(duration);
        timeText.setText(String.format("%s/%s", currentText, totalText));
    }

    /**
     * Showing slides the top bar down and the controller up from their own heights and starts the
     * hide timer. Hiding slides them back out, hides the center button and volume panel, and
     * cancels the timer.
     */
    private void toggleControls() {
        if (controlsHidden) {
            ViewAnimator.translateY(topBar, -topBar.getHeight(), 0);
            ViewAnimator.translateY(controller, controller.getHeight(), 0);
            centerPlayButton.setVisibility(View.VISIBLE);

            if (autoHider != null) {
                autoHider.scheduleHide();
            }
        } else {
            ViewAnimator.translateY(topBar, 0, -topBar.getHeight());
            ViewAnimator.translateY(controller, 0, controller.getHeight());
            centerPlayButton.setVisibility(View.GONE);
            volumeLayout.setVisibility(GONE);

            if (autoHider != null) {
                autoHider.cancelHide();
            }
        }
        controlsHidden = !controlsHidden;
    }

    /**
     * Hides the controls 3 seconds after they are shown or released; the scheduled flag keeps one
     * pending post at a time.
     */
    private class ControllerAutoHider implements Runnable {
        private boolean scheduled = false;

        public void scheduleHide() {
            if (!scheduled) {
                scheduled = true;
                // Any old post is removed before the new one, so the delay always counts from this
                // call.
                handler.removeCallbacks(this);
                handler.postDelayed(this, 3000);
            }
        }

        public void cancelHide() {
            if (scheduled) {
                scheduled = false;
                removeCallbacks(this);
            }
        }

        @Override
        public void run() {
            // The flag is checked because a cancel may come after the post is already queued.
            if (scheduled) {
                cancelHide();
                // Controls stay visible while paused; they hide only during playback and only if
                // they are showing now.
                if (videoView.isPlaying() && !controlsHidden) {
                    toggleControls();
                }
            }
        }
    }

    /**
     * Shows the frame at the saved position, such as after a pause recorded it through
     * getCurrentPosition.
     */
    public void showThumbnail() {
        loadThumbnail(videoPath, seekPosition);
    }

    /**
     * An empty path is stored but not loaded. A positive seekPosition defers the thumbnail to
     * onPrepared, which loads it at that point; otherwise the first frame is grabbed now.
     */
    public void setVideoPath(String videoPath, int seekPosition) {
        this.videoPath = videoPath;
        if (StringUtils.isNotEmpty(videoPath)) {
            this.seekPosition = seekPosition;
            videoView.setVideoPath(this.videoPath);
            if (this.seekPosition <= 0) {
                loadThumbnail(videoPath, 0);
            }
        }
    }

    /**
     * Hides the thumbnail overlay, starts the progress poll and arms the auto-hide timer.
     */
    public void play() {
        videoView.start();
        thumbView.setVisibility(GONE);
        startProgressUpdates();
        if (autoHider != null) {
            autoHider.scheduleHide();
        }
    }

    public void pause() {
        videoView.pause();
        // Called for its side effect: it saves the current position into seekPosition for a later
        // resume or thumbnail.
        getCurrentPosition();
        stopProgressUpdates();
        updatePlayIcon(false);
    }

    /**
     * With background play on, the player keeps running in the background; otherwise it is stopped
     * and fully released. Both paths end the native profile begun in initPlayer.
     */
    public void releasePlayer() {
        if (videoView.isBackgroundPlayEnabled()) {
            videoView.enterBackground();
        } else {
            videoView.stopPlayback();
            videoView.release(true);
            videoView.stopBackgroundPlay();
        }
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * Removing all callbacks and messages with null clears both the progress poll and any pending
     * auto-hide.
     */
    public void destroy() {
        releasePlayer();
        context = null;
        videoCallback = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if(volumeController!=null) {
            volumeController.release();
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the screen button both call toggleFullScreen.
        switch (v.getId()) {
            case R.id.iv_back:
                toggleFullScreen();
                break;
            case R.id.iv_play:
            case R.id.iv_play_center:
                MobclickAgent.onEvent(context,"wis_2_20");

                if (firstPlay) {
                    firstPlay = false;
                    ZhugeTracker.trackEventWithType("【播放视频】-点击-视频资源", true);
                }
                // Before prepared, a tap hides the reload panel and asks the host to load the
                // video instead of starting it.
                if (prepared) {
                    boolean playing = videoView.isPlaying();
                    if (playing) {
                        pause();
                    } else {
                        play();
                    }
                    // The icon takes the state after the toggle: the opposite of what isPlaying
                    // reported before it.
                    updatePlayIcon(!playing);
                } else {
                    if (videoCallback != null) {
                        reloadLayout.setVisibility(GONE);
                        videoCallback.onPlayRequest();
                    }
                }
                break;

            case R.id.iv_rotate:
                // Java keeps the dividend's sign for %, so the value steps -90, -180, -270, then
                // -360 % -360 gives 0.
                rotation = (rotation - 90) % -360;
                if (videoView != null) {
                    videoView.setVideoRotation(rotation);
                }
                break;

            case R.id.iv_volume:
                // The same button toggles the panel and switches its icon between the green and
                // the plain drawable.
                volumePanelShown = !volumePanelShown;
                if (volumePanelShown) {
                    volumeButton.setImageResource(R.drawable.video_volume_green);
                } else {
                    volumeButton.setImageResource(R.drawable.video_volume);
                }
                volumeLayout.setVisibility(volumePanelShown ? VISIBLE : GONE);
                break;

            case R.id.iv_screen:
                toggleFullScreen();
                break;

            case R.id.ll_reload:
                reloadLayout.setVisibility(GONE);
                if (videoCallback != null) {
                    videoCallback.onPlayRequest();
                }
                break;
        }
    }

    /**
     * Ignored until prepared. It only changes this view's backgrounds, back button and screen
     * icon; the host's onFullScreenChanged must resize the view itself.
     */
    public void toggleFullScreen() {
        if (!prepared) {
            return;
        }

        fullScreen = !fullScreen;
        if (fullScreen) {
            backButton.setVisibility(VISIBLE);
            controller.setBackgroundResource(R.color.bg_video_dark);
            topBar.setBackgroundResource(R.color.bg_video_dark);
            screenButton.setImageResource(R.drawable.video_screen);
        } else {
            backButton.setVisibility(GONE);
            controller.setBackgroundResource(R.drawable.video_controller_bg);
            topBar.setBackgroundResource(R.drawable.video_topbar_bg);
            screenButton.setImageResource(R.drawable.video_screen_full);
        }

        if (videoCallback != null) {
            videoCallback.onFullScreenChanged(fullScreen);
        }
    }

    /**
     * Also stores the position into seekPosition, so a later setVideoPath or showThumbnail resumes
     * from it.
     */
    public int getCurrentPosition() {
        seekPosition = videoView.getCurrentPosition();
        return seekPosition;
    }

    /*
     * Grabs the frame at the given position on a background thread and shows it as thumbnail.
     */
    private void loadThumbnail(final String videoPath, final long position) {
        // A new thread is started on each call, because frame extraction can block, above all for
        // network sources.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = null;
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    // Paths starting with http use the overload with a header map, which handles
                    // network URLs; others are treated as local paths.
                    if (videoPath.startsWith("http")) {
                        media.setDataSource(videoPath, new HashMap<String, String>());
                    } else {
                        media.setDataSource(videoPath);
                    }

                    // position is in milliseconds and getFrameAtTime takes microseconds, hence the
                    // factor of 1000; CLOSEST_SYNC picks the nearest key frame.
                    frame = media.getFrameAtTime(position * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } catch (RuntimeException e) {

                } finally {
                    try {
                        media.release();
                    } catch (RuntimeException | java.io.IOException ignored) {
                    }
                }

                // The frame is dropped if playback started meanwhile, so a thumbnail does not
                // cover a running video.
                if (frame != null && handler != null && !videoView.isPlaying()) {
                    final Bitmap bitmap = frame;
                    // Views may be changed only on the UI thread, so the bitmap is posted to the
                    // main-looper handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            thumbView.setImageBitmap(bitmap);
                            thumbView.setVisibility(VISIBLE);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Hours appear only when nonzero: 3,725,000 ms gives 01:02:05, while 65,000 ms gives 01:05.
     */
    private String formatTime(long millis) {
        int seconds = (int) (millis / 1000);
        int second = seconds % 60;
        int minute = (seconds / 60) % 60;
        int hour = seconds / 3600;
        return hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second) : String.format("%02d:%02d", minute, second);
    }

    private void updatePlayIcon(boolean playing) {
        // The flag picks one drawable pair for both the bottom and the center buttons, so the two
        // always match.
        if (playing) {
            playButton.setImageResource(R.drawable.video_play);
            centerPlayButton.setImageResource(R.drawable.video_play_center);
        } else {
            playButton.setImageResource(R.drawable.video_pause);
            centerPlayButton.setImageResource(R.drawable.video_pause_center);
        }
    }

    /**
     * Shows the message in the reload panel; the help text is made visible when asked but is never
     * hidden here.
     */
    public void showFailure(String message, boolean showHelp) {
        failureText.setText(message);
        reloadLayout.setVisibility(VISIBLE);
        if (showHelp) {
            failureHelpText.setVisibility(VISIBLE);
        }
    }

    public void setVideoCallback(VideoCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    /**
     * Returns null if the video view is missing; otherwise the player the IjkVideoView holds.
     */
    public IMediaPlayer getIMediaPlayer() {
        if (videoView == null) {
            return null;
        }
        return videoView.getMediaPlayer();
    }

    public IjkVideoView getVideoView() {
        return videoView;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Lets the host load the video when the user asks to play before prepared or taps reload, and
     * resize the view when full screen changes.
     */
    public interface VideoCallback {
        void onPlayRequest();

        void onFullScreenChanged(boolean fullScreen);
    }
}
