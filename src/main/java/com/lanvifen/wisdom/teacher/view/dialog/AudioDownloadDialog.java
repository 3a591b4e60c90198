/*
 * A modal dialog that downloads one audio file when shown and reports the result. show starts the
 * download through HttpRequester. Its callbacks switch between the circular progress view and a
 * success or failure icon, pass the outcome to the optional DownloadCallback and schedule
 * dismissal one second later through dismissHandler. dismiss cancels the request for the same
 * path, and both show and dismiss do nothing once the owning Activity is finishing, so the context
 * must be an Activity.
 */
package com.lanvifen.wisdom.teacher.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.net.HttpRequester;
import com.lanvifen.wisdom.teacher.utils.FileUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.view.CircleProgressBar;

public class AudioDownloadDialog extends Dialog {
    private Context context;
    private CircleProgressBar progressBar;
    private ImageView stateIcon;
    private TextView stateText;
    private String audioPath;
    private HttpRequester downloader;
    /**
     * Created on the Looper of the thread that constructs the dialog; any message it receives
     * closes the dialog.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismiss();
        }
    };
    private DownloadCallback callback;

    public AudioDownloadDialog(@NonNull Context context, @NonNull String path) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_audio_download);
        this.context = context;
        this.audioPath = path;
        bindViews();
        configureWindow();
    }

    @Override
    public void dismiss() {
        // Cancelling by the same path used to start the download stops an unfinished transfer when
        // the dialog closes.
        if (context != null && !((Activity) context).isFinishing()) {
            if (downloader != null) {
                downloader.cancelRequest(audioPath);
            }
            super.dismiss();
        }
    }

    @Override
    public void show() {
        if (context != null && !((Activity) context).isFinishing()) {
            super.show();
            // Each call to show starts a new download with a new requester.
            startDownload();
        }
    }

    private void bindViews() {
        progressBar = findViewById(R.id.circle_progress);
        stateIcon = findViewById(R.id.iv_state);
        stateText = findViewById(R.id.tv_state);
    }

    private void startDownload() {
        // With no path, no download starts and no dismissal is scheduled; because the dialog is
        // not cancelable, it stays open until code dismisses it.
        if (StringUtils.isEmpty(audioPath)) {
            stateText.setText("音频不存在");
            return;
        }
        FileUtils.ensureDir(StoragePaths.soundDir);
        downloader = new HttpRequester(context);
        downloader.downloadFile(audioPath, new com.lanvifen.wisdom.teacher.net.DownloadCallback() {
            @Override
            public void onSuccess(String localUrl, long costTime) {
                stateText.setText("音频下载完成");
                progressBar.setVisibility(View.INVISIBLE);
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setImageResource(R.drawable.audio_download_success);
                if (callback != null) {
                    callback.onSuccess(localUrl);
                }
                // Leaves the result visible for one second before closing.
                dismissHandler.sendEmptyMessageDelayed(1, 1000);
            }

            @Override
            public void onLoading(float progress) {
                // Progress is truncated to an int, e.g. 42.7 becomes 42.
                progressBar.setProgressNotInUiThread((int) progress);
            }

            @Override
            public void onStart() {
                progressBar.setProgressNotInUiThread(0);
                stateText.setText("音频下载中");
                // Brings the progress view back if a result icon from an earlier download replaced
                // it.
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                    stateIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg, String url, long costTime) {
                stateText.setText("音频下载失败");
                progressBar.setVisibility(View.INVISIBLE);
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setImageResource(R.drawable.audio_download_failed);
                if (callback != null) {
                    callback.onFailure();
                }
                dismissHandler.sendEmptyMessageDelayed(1, 1000);
            }
        });
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    private void configureWindow() {
        // Neither the back key nor an outside touch can close it; only the scheduled dismissal or
        // code can.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    public interface DownloadCallback {
        void onSuccess(String path);

        void onFailure();
    }
}
