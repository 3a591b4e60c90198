/*
 * Shows one lesson video in a CustomVideoView and picks where the video comes from when the view
 * is set up or when the player asks to play. newInstance packs the URL, title, key and start
 * position, and initArguments reads them back. initData finds the view, and initEvents sets the
 * title and calls loadVideo. Outside LAN mode a copy already in the video directory plays at once;
 * otherwise the video is downloaded, after a confirm prompt when Wi-Fi is not connected. In LAN
 * mode the URL is resolved and played directly. Visibility changes play or pause the player, and
 * full-screen changes adjust margins and are passed on to the host activity.
 */
package com.lanvifen.wisdom.teacher.fragment.lesson;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvifen.ekwplugins.utils.LANHelper;
import com.lanvifen.wisdom.teacher.utils.NetworkUtils;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.lan.LanResourceResolver;
import com.lanvifen.wisdom.teacher.fragment.base.BaseFragment;
import com.lanvifen.wisdom.teacher.listener.OnDialogActionListener;
import com.lanvifen.wisdom.teacher.utils.FileUtils;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.view.dialog.CommonHintDialog;
import com.lanvifen.wisdom.teacher.view.dialog.DownloadDialog;
import com.lanvifen.wisdom.teacher.view.player.CustomVideoView;

public class VideoFragment extends BaseFragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; it is told about full-screen
     * changes.
     */
    private OnVideoFragmentListener listener;

    private CustomVideoView videoView;
    /**
     * These four fields are filled from the arguments bundle in initArguments. videoPosition is
     * the start position handed to setVideoPath on every play.
     */
    private String videoUrl;
    private String videoTitle;
    private String videoKey;
    private int videoPosition;
    /**
     * Kept so that onDestroy can dismiss the mobile-network prompt if it is still open.
     */
    private CommonHintDialog netDialog;
    /**
     * Kept so that onDestroy can dismiss the download dialog.
     */
    private DownloadDialog downloadDialog;

    /**
     * The bundle keys written here must match the ones initArguments reads.
     */
    public static VideoFragment newInstance(String videoUrl, String videoTitle, String videoKey, int videoPosition) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString("videoUrl", videoUrl);
        args.putString("videoTitle", videoTitle);
        args.putString("videoKey", videoKey);
        args.putInt("videoPosition", videoPosition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chooses a source and either starts playback or shows a failure message on the view.
     */
    private void loadVideo() {
        if (!LANHelper.isLanMode()) {
            // The cached copy is looked up by the URL's file name inside the video directory, so
            // two URLs that end in the same file name share one path.
            String localPath = StoragePaths.videoDir + FileUtils.getUrlFileName(videoUrl);
            // An empty URL passes true as the second argument to showFailure. The cancel and
            // download-error cases pass false.
            if (StringUtils.isEmpty(videoUrl)) {
                videoView.showFailure(getResources().getString(R.string.url_is_empty), true);
            } else if (FileUtils.isFileExists(localPath)) {
                playVideo(localPath, videoPosition);
            } else {
                // When Wi-Fi is not connected, the user must confirm before a download starts.
                // Cancelling leaves a failure message on the view instead.
                if (!NetworkUtils.isWifiConnected(activity)) {
                    CommonHintDialog.Builder builder = new CommonHintDialog.Builder(activity);
                    builder.setTitle(getResources().getString(R.string.dialog_title));
                    builder.setContent(getResources().getString(R.string.net_mobile_hint));
                    netDialog = builder.build(new OnDialogActionListener() {
                        @Override
                        public void onCancel(View contentView, Dialog dialog) {
                            videoView.showFailure(getResources().getString(R.string.video_load_cancel_hint), false);
                        }

                        @Override
                        public void onConfirm(View contentView, Dialog dialog) {
                            downloadVideo();
                        }
                    });
                    netDialog.show();
                } else {
                    downloadVideo();
                }
            }
        } else {
            // In LAN mode nothing is cached or downloaded; the URL goes through
            // LanResourceResolver and the result is played as returned.
            if (StringUtils.isEmpty(videoUrl)) {
                videoView.showFailure(getResources().getString(R.string.url_is_empty_lan), true);
            } else {
                playVideo(LanResourceResolver.resolve(videoUrl), videoPosition);
            }
        }
    }

    /**
     * 下载视频
     */
    private void downloadVideo() {
        // The dialog carries out the download. On success the returned path plays from the saved
        // start position.
        downloadDialog = new DownloadDialog(activity, videoUrl, new DownloadDialog.DownloadDialogListener() {

            @Override
            public void onSuccess(String downLoadPath) {
                LogUtils.logDebug(tag, "onDownVideoSuccess===>" + downLoadPath);
                playVideo(downLoadPath, videoPosition);
            }

            @Override
            public void onCancel() {
                // No failure text is set while the host activity is finishing.
                if (!activity.isFinishing()) {
                    videoView.showFailure(activity.getResources().getString(R.string.video_load_cancel_hint), false);
                }
            }

            @Override
            public void onError() {
                LogUtils.logDebug(tag, "===>onDownVideoFailure");
                if (!activity.isFinishing()) {
                    videoView.showFailure(activity.getResources().getString(R.string.video_load_failure_hint), false);
                }
            }
        });
        downloadDialog.show();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Resumes playback whenever the fragment becomes visible. The null check covers a call
        // made before initData has assigned the view.
        if (videoView != null) {
            videoView.play();
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        // Every play request from the view runs loadVideo again, including any network prompt or
        // download.
        videoView.setVideoCallback(new CustomVideoView.VideoCallback() {
            @Override
            public void onFullScreenChanged(boolean isFullScreen) {
                // Changes the margins on the view's existing FrameLayout params. Full screen
                // clears all four margins; windowed mode restores fixed dimension resources.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                if (isFullScreen) {
                    params.topMargin = 0;
                    params.bottomMargin = 0;
                    params.leftMargin = 0;
                    params.rightMargin = 0;
                } else {
                    params.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_48);
                    params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_89);
                    params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_171);
                    params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_171);
                }
                if (listener != null) {
                    listener.onFullScreenChanged(isFullScreen);
                }
            }

            @Override
            public void onPlayRequest() {
                loadVideo();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnVideoFragmentListener; otherwise attaching throws a
        // RuntimeException.
        if (!(context instanceof OnVideoFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement OnVideoFragmentListener");
        } else {
            listener = (OnVideoFragmentListener) context;
        }
    }

    public int getPlayPosition() {
        // Returns -1 while there is no view.
        if (videoView != null) {
            return videoView.getCurrentPosition();
        }
        return -1;
    }

    public String getVideoKey() {
        return videoKey;
    }

    public CustomVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player, dismisses both dialogs and drops their references.
        if (videoView != null) {
            videoView.destroy();
        }
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
        if (netDialog != null) {
            netDialog.dismiss();
            netDialog = null;
        }
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    private void playVideo(String path, int position) {
        // Sets the source together with its start position, then plays. Nothing happens when there
        // is no view.
        if (videoView != null) {
            videoView.setVideoPath(path, position);
            videoView.play();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    public void initData() {
        super.initData();
        // initListener, initEvents and onBackPressedSupport use videoView without a null check, so
        // they depend on this lookup running first.
        videoView = findView(R.id.custom_video_view);
    }

    @Override
    public void initEvents() {
        super.initEvents();
        videoView.setTitle(videoTitle);
        // Loading starts from this hook, so a video starts being fetched or played as soon as this
        // runs.
        loadVideo();
    }

    @Override
    protected void initArguments(Bundle arguments) {
        super.initArguments(arguments);
        videoUrl = arguments.getString("videoUrl");
        videoTitle = arguments.getString("videoTitle");
        videoKey = arguments.getString("videoKey");
        // Bundle.getInt returns 0 when the key is missing, so playback then starts from position
        // 0.
        videoPosition = arguments.getInt("videoPosition");
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back first leaves full screen and consumes the event. Only a windowed player lets back
        // reach the default handling.
        if (videoView.isFullScreen()) {
            videoView.toggleFullScreen();
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        if (videoView != null) {
            // Pauses while hidden, matching the play call in onSupportVisible.
            videoView.pause();
        }
    }

    /**
     * The host activity must implement this; it is called on every full-screen enter and exit.
     */
    public interface OnVideoFragmentListener {
        void onFullScreenChanged(boolean isFullScreen);
    }
}
