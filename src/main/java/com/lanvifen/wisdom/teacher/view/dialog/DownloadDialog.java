/*
 * Downloads one URL to the cache while a circular progress bar runs, then shows a success icon for
 * one second before handing the local path to the listener and closing. show starts the download,
 * so nothing is fetched until the dialog is actually shown over a live Activity. The finished flag
 * records whether the file arrived: dismiss reports onCancel only while it is false, and on each
 * run that passes its guard it cancels the request for the URL and drops pending handler messages.
 */
package com.lanvifen.wisdom.teacher.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.net.DownloadCallback;
import com.lanvifen.wisdom.teacher.net.HttpRequester;
import com.lanvifen.wisdom.teacher.view.CircleProgressBar;

public class DownloadDialog extends Dialog {//视频下载弹窗

    private CircleProgressBar progressBar;
    private ImageView successIcon;
    /**
     * Bound to the Looper of the thread that builds the dialog; the delayed hand-over below runs
     * there.
     */
    private Handler handler = new Handler();
    /**
     * Set only in onSuccess and read by dismiss to tell a finished download from a cancelled one.
     */
    private boolean finished;

    private Context context;
    private String url;
    private DownloadDialogListener listener;
    private final HttpRequester downloader;

    /**
     * 构造器
     *
     * @param context 上下文
     */
    public DownloadDialog(@NonNull Context context, String url, DownloadDialogListener listener) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.layout_video_dialog);
        this.context = context;
        this.url = url;
        this.listener = listener;
        downloader = new HttpRequester(context);
        initViews();
        //设置Dialog属性
        setupWindow();
    }

    @Override
    public void dismiss() {
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        if (!finished) {
            listener.onCancel();
        }
        if (null != downloader) downloader.cancelRequest(url);
        // Removing callbacks means a dismiss during the one-second success pause also drops the
        // pending hand-over of the path.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // With these fields nulled, later dismiss and show calls return at their first check.
        context = null;
        listener = null;
        super.dismiss();
    }

    @Override
    public void show() {
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        super.show();
        // The request starts only after super.show, so a refused show never starts a download.
        startDownload();
    }

    private void initViews() {
        progressBar = findViewById(R.id.circle_progress);
        successIcon = findViewById(R.id.iv_succ_hint);
    }

    private void startDownload() {
        downloader.downloadToCache(url, new DownloadCallback() {

            @Override
            public void onSuccess(final String path, long len) {
                finished = true;
                // Back no longer cancels: the file is in and is handed over below.
                setCancelable(false);
                progressBar.setVisibility(View.GONE);
                successIcon.setVisibility(View.VISIBLE);
                // The path is passed after 1000 ms, which keeps the success icon on screen for
                // that long before the dialog closes.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) listener.onSuccess(path);
                        dismiss();
                    }
                }, 1000);
            }

            @Override
            public void onLoading(float progress) {
                // The float progress is truncated before it is drawn, so 42.9 is shown as 42.
                progressBar.setProgressNotInUiThread((int) progress);
            }

            @Override
            public void onStart() {
                progressBar.setProgressNotInUiThread(0);
            }

            @Override
            public void onFailure(int statusCode, String error, String info, long len) {
                if (listener != null) listener.onError();
                dismiss();
            }
        });
    }

    /**
     * 设置对话框的样式，位置，透明度等
     */
    private void setupWindow() {
        setCancelable(true);//按返回键是否取消
        // The back key can cancel until the file is in, but a touch outside cannot.
        setCanceledOnTouchOutside(false);//点击外部是否取消
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.alpha = 1.0f;//透明度
        window.setAttributes(lp);
    }

    public interface DownloadDialogListener {

        void onError();

        void onSuccess(String localPath);

        void onCancel();
    }

}
