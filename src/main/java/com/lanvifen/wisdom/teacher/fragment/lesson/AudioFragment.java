/*
 * Plays one lesson audio file. initEvents picks the source: a cached file in the sound directory,
 * an address resolved for LAN mode, or a download that first warns when the device is not on
 * Wi-Fi. initPlayer wraps that source in a single AudioPlayer, which drives the time seek bar and
 * both time labels. A play/pause check box starts and pauses the player and a spinning icon; the
 * icon's angle is kept in rotation so each restart resumes where it stopped. The volume bar and
 * VolumeController keep each other in step, and onStop and onDestroy pause or release the player,
 * animator and controller.
 */
package com.lanvifen.wisdom.teacher.fragment.lesson;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvifen.ekwplugins.utils.LANHelper;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.fragment.base.BaseFragment;
import com.lanvifen.wisdom.teacher.lan.LanResourceResolver;
import com.lanvifen.wisdom.teacher.helper.VolumeController;
import com.lanvifen.wisdom.teacher.listener.OnDialogActionListener;
import com.lanvifen.wisdom.teacher.utils.AudioPlayer;
import com.lanvifen.wisdom.teacher.utils.FileUtils;
import com.lanvifen.wisdom.teacher.utils.NetworkUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.view.dialog.AudioDownloadDialog;
import com.lanvifen.wisdom.teacher.view.dialog.CommonHintDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * <p/>
 * 功能描述:音频资源
 */
public class AudioFragment extends BaseFragment {

    /**
     * Views bound in initData; every other method dereferences them, so initData must already have
     * run.
     */
    private LinearLayout progressContainer, volumeContainer, errorLayout;
    private RelativeLayout audioRoot;
    private TextView titleView, errorText, serviceInfoText, timeStartText, timeEndText;
    private SeekBar volumeSeekBar, timeSeekBar;
    private ImageView iconView;
    private CheckBox playCheckBox;

    /**
     * Last angle of the icon in degrees, written on every animation frame so a cancelled spin can
     * restart from the same angle.
     */
    private float rotation = 0;
    /**
     * Makes the tracker event on play fire only on the first play within this fragment instance.
     */
    private boolean isFirstPlay = true;

    private ObjectAnimator rotateAnimator;
    /**
     * Null until a local, LAN or downloaded path is ready; several handlers read null here as
     * "nothing playable yet".
     */
    private AudioPlayer audioPlayer;
    private VolumeController volumeController;
    /**
     * Both dialogs are built once and then reused, so repeated calls show the same dialog instead
     * of stacking new ones.
     */
    private CommonHintDialog confirmDialog;
    private AudioDownloadDialog downloadDialog;

    private String audioTitle, audioUrl, audioKey;
    /**
     * Handed to AudioPlayer when it is created; 0 when the argument was never put, since
     * Bundle.getInt defaults to 0.
     */
    private int audioProgress;

    /**
     * 检查是无线网络，如果不是使用流量提醒
     */
    private void checkNetworkAndLoad() {
        // On any connection other than Wi-Fi, the download waits for the user to confirm the
        // mobile-data hint; cancel does nothing, so the screen stays without a player.
        if (!NetworkUtils.isWifiConnected(activity)) {
            if (confirmDialog == null) {
                CommonHintDialog.Builder builder = new CommonHintDialog.Builder(activity);
                builder.setTitle(getResources().getString(R.string.dialog_title));
                builder.setContent(getResources().getString(R.string.net_mobile_hint));

                confirmDialog = builder.build(new OnDialogActionListener() {

                    @Override
                    public void onConfirm(View view, Dialog dialog) {
                        downloadAudio();
                    }

                    @Override
                    public void onCancel(View view, Dialog dialog) {

                    }

                });
            }

            // Guards against showing the already visible dialog again.
            if (!confirmDialog.isShowing()) {
                confirmDialog.show();
            }
        } else {
            downloadAudio();
        }
    }

    /**
     * 下载音频
     */
    private void downloadAudio() {
        // Created once with the URL read from the arguments; later calls only show it again.
        if (downloadDialog == null) {
            downloadDialog = new AudioDownloadDialog(activity, audioUrl);
            downloadDialog.setCallback(new AudioDownloadDialog.DownloadCallback() {

                @Override
                public void onFailure() {
                    // After a failure the error overlay invites a tap, and the audioRoot click
                    // handler then retries, because downloadDialog is now non-null and audioPlayer
                    // is still null.
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("音频文件下载失败，轻触屏幕重新加载");
                }

                @Override
                public void onSuccess(String audioPath) {
                    // The saved path goes to initPlayer, which builds a player only if none exists
                    // yet.
                    initPlayer(audioPath);
                }

            });
        }

        if (!downloadDialog.isShowing()) {
            downloadDialog.show();
        }
    }

    /**
     * 初始化音量控件
     */
    private void initVolume() {
        volumeController = new VolumeController(activity);
        volumeController.init();

        // Starts the bar at the controller's current level.
        volumeSeekBar.setProgress(volumeController.getVolume());
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser filter stops a loop: the controller's listener below sets the bar's
                // progress, which would otherwise be written straight back into the controller.
                if (fromUser && volumeController != null) {
                    volumeController.setVolume(progress);
                }
            }

        });
        volumeController.setListener(new VolumeController.VolumeChangeListener() {

            @Override
            public void onVolumeChanged(int progress) {
                // Moves the bar when the controller reports a volume change.
                volumeSeekBar.setProgress(progress);
            }

        });
    }

    /**
     * 开始旋转
     */
    private void startRotation() {
        if (rotateAnimator == null) {
            // Animates the view's rotation property through one full turn, starting from the saved
            // angle.
            rotateAnimator = ObjectAnimator.ofFloat(iconView, "Rotation", rotation, 360 + rotation);
            // One turn every 20 seconds at constant speed, repeating until cancelled.
            rotateAnimator.setDuration(20 * 1000);
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rotation = (float) animation.getAnimatedValue();
                }

            });
        }
        // cancel() leaves the animator not started, so a resumed play reaches this point and the
        // range is reset from the saved angle; for example, paused at 90 degrees, the next start
        // spins from 90 to 450.
        if (!rotateAnimator.isStarted()) {
            rotateAnimator.setFloatValues(rotation, 360 + rotation);
            rotateAnimator.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (rotateAnimator != null) {
            if (rotateAnimator.isStarted()) {
                rotateAnimator.cancel();
            }
            // Dropping the update listener also drops its reference back to this fragment.
            rotateAnimator.removeAllUpdateListeners();
        }

        if (audioPlayer != null) {
            audioPlayer.release();
        }

        if (volumeController != null) {
            volumeController.release();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // rotateAnimator is only created after a play with a player present, so audioPlayer is
        // non-null here; unchecking the box also runs the checked-change listener, which pauses
        // and cancels as well.
        if (playCheckBox.isChecked() && rotateAnimator != null) {
            playCheckBox.setChecked(false);
            playCheckBox.setText("播放音频");
            audioPlayer.pause();
            rotateAnimator.cancel();
        }
    }

    /**
     * 获取当前音频资源的key值
     */
    public String getAudioKey() {
        return this.audioKey;
    }

    /**
     * 获取播放的当前位置
     */
    public int getPlaybackPosition() {
        // Returns -1 while no player exists, such as with an empty URL or before a download
        // finishes.
        if (audioPlayer != null) {
            return audioPlayer.getPosition();
        }
        return -1;
    }

    @Override
    protected void initArguments(Bundle arguments) {
        super.initArguments(arguments);
        // Keys match those written by newInstance.
        audioUrl = arguments.getString("audioUrl");
        audioTitle = arguments.getString("audioTitle");
        audioKey = arguments.getString("audioKey");
        audioProgress = arguments.getInt("audioProgress");
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initListener() {
        super.initListener();
        // initVolume reads volumeSeekBar, so the views from initData must already be bound.
        initVolume();

        // 播放音频
        playCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MobclickAgent.onEvent(activity, "wis_2_21");
                    if (isFirstPlay) {
                        isFirstPlay = false;

                        ZhugeTracker.trackEventWithType("【播放音频】-点击-音频资源", true);
                    }

                    // Checking the box before a player exists only records analytics and leaves
                    // the label unchanged.
                    if (audioPlayer != null) {
                        audioPlayer.play();
                        startRotation();

                        playCheckBox.setText("暂停音频");
                    }
                } else if (audioPlayer != null) {
                    audioPlayer.pause();
                    // No spin was started if play was checked before the player existed.
                    if (rotateAnimator != null) {
                        rotateAnimator.cancel();
                    }

                    playCheckBox.setText("播放音频");
                }
            }
        });

        // 轻触屏幕重新加载
        audioRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloads only after a download has been attempted, with no player built and the
                // dialog closed; with an empty URL, a cached file or LAN mode the dialog is never
                // made, so taps do nothing.
                if (audioPlayer == null && downloadDialog != null && !downloadDialog.isShowing()) {
                    checkNetworkAndLoad();
                }
            }

        });

        // 进度条
        progressContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect bounds = new Rect();
                timeSeekBar.getHitRect(bounds);

                // Touches more than 500 px above or below the seek bar are left unhandled; the
                // rest are forwarded to the bar.
                if (event.getY() < bounds.top - 500 || event.getY() > bounds.bottom + 500) {
                    return false;// 超出
                }

                // Moves the touch to the bar's vertical middle and clamps x to 0..width in the
                // bar's own coordinates; for a bar at left 40 with width 300, a touch at x=10
                // becomes 0 and one at x=400 becomes 300.
                float y = bounds.top + (bounds.height() >> 1);

                float x = event.getX() - bounds.left;
                if (x < 0) {
                    x = 0f;
                } else if (x > bounds.width()) {
                    x = bounds.width();
                }

                // Keeps the original times and action so a press, drag and release still read as
                // one gesture to the bar.
                MotionEvent evt = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
                return timeSeekBar.onTouchEvent(evt);
            }

        });

        // 音量
        volumeContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect bounds = new Rect();
                volumeSeekBar.getHitRect(bounds);

                // Same 500 px vertical slack as the progress container.
                if (event.getY() < bounds.top - 500 || event.getY() > bounds.bottom + 500) {
                    return false;
                }

                // 将事件移到进度条的垂直中线，并把x限制在进度条宽度内
                float y = bounds.top + (bounds.height() >> 1);

                float x = event.getX() - bounds.left;
                if (x < 0) {
                    x = 0f;
                } else if (x > bounds.width()) {
                    x = bounds.width();
                }

                // Forwards the adjusted touch to the volume bar; its onProgressChanged then sees
                // fromUser true and sets the volume.
                MotionEvent evt = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
                return volumeSeekBar.onTouchEvent(evt);
            }

        });
    }

    @Override
    public void initData() {
        super.initData();
        audioRoot = findView(R.id.rl_audio);
        titleView = findView(R.id.tv_title);
        errorLayout = findView(R.id.ll_error);
        errorText = findView(R.id.tv_error);
        serviceInfoText = findView(R.id.tv_service_info);
        iconView = findView(R.id.iv_icon);
        playCheckBox = findView(R.id.cb_play);
        timeSeekBar = findView(R.id.sb_time);
        volumeSeekBar = findView(R.id.sb_volume);
        timeStartText = findView(R.id.tv_time_start);
        timeEndText = findView(R.id.tv_time_end);
        progressContainer = findView(R.id.ll_progress);
        volumeContainer = findView(R.id.ll_volume);
    }

    @Override
    public void initEvents() {
        super.initEvents();
        titleView.setText(audioTitle);

        // Cache path made from the URL's file name in the sound directory; onError rebuilds the
        // same path to find the file to delete.
        final String audioPath = StoragePaths.soundDir + FileUtils.getFileName(audioUrl);
        // Empty URL: shows the error and service info, with a message chosen by LAN mode; no
        // player or download is started.
        if (StringUtils.isEmpty(audioUrl)) {
            errorLayout.setVisibility(View.VISIBLE);
            serviceInfoText.setVisibility(View.VISIBLE);
            if (LANHelper.isLanMode()) {
                errorText.setText(R.string.url_is_empty_lan);
            } else {
                errorText.setText(R.string.url_is_empty);
            }
        } else if (!LANHelper.isLanMode()) {
            // Outside LAN mode the cached copy is used when present, and a download is started
            // only when it is missing.
            if (FileUtils.exists(audioPath)) {
                initPlayer(audioPath);
            } else {
                checkNetworkAndLoad();
            }
        } else {
            // LAN mode plays the resolved address directly, with no cache check and no download.
            initPlayer(LanResourceResolver.resolve(audioUrl));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio;
    }

    /**
     * Writes the four argument keys that initArguments reads back.
     */
    public static AudioFragment newInstance(String audioUrl, String audioTitle, String audioKey, int audioProgress) {
        AudioFragment instance = new AudioFragment();
        Bundle arguments = new Bundle();
        arguments.putString("audioTitle", audioTitle);
        arguments.putString("audioUrl", audioUrl);
        arguments.putString("audioKey", audioKey);
        arguments.putInt("audioProgress", audioProgress);
        instance.setArguments(arguments);

        return instance;
    }

    private void initPlayer(String audioPath) {
        // Only the first ready path creates a player; later calls are ignored.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(audioPath, timeSeekBar, audioProgress, new AudioPlayer.AudioPlayerListener() {

                @Override
                public void onProgressTime(String start) {
                    timeStartText.setText(start);
                }

                @Override
                public void onDurationTime(String end) {
                    timeEndText.setText(end);
                }

                @Override
                public void onPrepared() {
                    super.onPrepared();
                    // Hides any earlier error overlay, such as a failed download, once the player
                    // is prepared.
                    errorLayout.setVisibility(View.GONE);
                }

                @Override
                public void onCompletion() {
                    super.onCompletion();
                    // Unchecking also runs the checked-change listener, which pauses the player.
                    playCheckBox.setChecked(false);
                    playCheckBox.setText("播放音频");

                    if (rotateAnimator != null && rotateAnimator.isStarted()) {
                        rotateAnimator.cancel();
                    }
                }

                @Override
                public void onError() {
                    super.onError();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("音频文件损坏，无法播放");

                    // Deletes the cached copy so the next load downloads the file again instead of
                    // reusing the broken one.
                    String audioPath = StoragePaths.soundDir + FileUtils.getFileName(audioUrl);
                    if (FileUtils.exists(audioPath)) {
                        FileUtils.delete(audioPath);
                    }
                }

            });
        }
    }
}
