/*
 * Downloads a file from a URL while showing circular progress. When the download ends it shows a
 * success or failure icon and closes itself a second later. The download starts in show(), after
 * the window is displayed, so constructing the dialog makes no request. HttpRequester reports
 * start, progress, success and failure through DownloadCallback. Success and failure forward to
 * the optional listener and post a delayed message to handler, which calls dismiss. Dismissing
 * cancels the request for this URL when a downloader exists, and the user cannot close the dialog
 * with back press or an outside touch.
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

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.net.DownloadCallback;
import com.lanvifen.wisdom.teacher.net.HttpRequester;
import com.lanvifen.wisdom.teacher.utils.FileUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.view.CircleProgressBar;

public class PptDownloadDialog extends Dialog {

    private String pptUrl;
    private Context context;
    private CircleProgressBar progressBar;
    private ImageView stateImage;
    private HttpRequester downloader;
    /**
     * Read only when a result arrives, so it can be set at any time before the download ends.
     */
    private PptDownloadListener listener;

    public PptDownloadDialog(@NonNull Context context, @NonNull String url) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_ppt_download);
        this.context = context;
        this.pptUrl = url;
        initViews();
        setupWindow();
    }

    @Override
    public void dismiss() {
        if (context != null && !((Activity) context).isFinishing()) {
            // This also runs on the delayed close after a result. downloader stays assigned, so
            // cancelRequest is still called for that URL.
            if (downloader != null) {
                downloader.cancelRequest(pptUrl);
            }
            super.dismiss();
        }
    }

    @Override
    public void show() {
        if (context != null && !((Activity) context).isFinishing()) {
            super.show();
            // Each successful show starts a new download and replaces the downloader field.
            startDownload();
        }
    }

    // Closes the dialog once the delayed message after the download result arrives
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message closes the dialog; the what value of 1 sent below is not inspected.
            dismiss();
        }
    };

    private void initViews() {
        progressBar = findViewById(R.id.circle_progress);
        stateImage = findViewById(R.id.iv_state);
    }

    private void startDownload() {
        // With an empty URL nothing is requested and no close is scheduled, so the owner has to
        // dismiss the dialog.
        if (StringUtils.isEmpty(pptUrl)) {
            return;
        }
        // The target directory is prepared before the request is issued.
        FileUtils.prepareDir(StoragePaths.pptDir);
        downloader = new HttpRequester(context);
        downloader.downloadToTemp(pptUrl, new DownloadCallback() {
            @Override
            public void onSuccess(String targetPath, long size) {
                progressBar.setVisibility(View.INVISIBLE);
                stateImage.setVisibility(View.VISIBLE);
                stateImage.setImageResource(R.drawable.audio_download_success);
                if (listener != null) {
                    listener.onSuccess(targetPath);
                }
                // The 1000 ms delay keeps the result icon visible for a second before the dialog
                // closes.
                handler.sendEmptyMessageDelayed(1,1000);
            }

            @Override
            public void onLoading(float progress) {
                // The float progress is truncated, not rounded, so 42.7 is shown as 42.
                progressBar.setProgressNotInUiThread((int) progress);
            }

            @Override
            public void onStart() {
                progressBar.setProgressNotInUiThread(0);
                // Brings the progress bar back and hides the state icon when a previous result
                // left the icon showing.
                if (progressBar.getVisibility() != View.VISIBLE){
                    progressBar.setVisibility(View.VISIBLE);
                    stateImage.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, String msg, String targetPath, long size) {
                progressBar.setVisibility(View.INVISIBLE);
                stateImage.setVisibility(View.VISIBLE);
                stateImage.setImageResource(R.drawable.audio_download_failed);
                if (listener != null){
                    listener.onFailure();
                }
                handler.sendEmptyMessageDelayed(1,1000);
            }
        });
    }

    public void setListener(PptDownloadListener listener) {
        this.listener = listener;
    }

    public interface PptDownloadListener {
        void onSuccess(String downloadedPath);

        void onFailure();
    }

    private void setupWindow() {
        // The user cannot close the dialog, so it ends only after a result or through the owner's
        // dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setDimAmount(0f);
        window.setAttributes(layoutParams);
    }
}
