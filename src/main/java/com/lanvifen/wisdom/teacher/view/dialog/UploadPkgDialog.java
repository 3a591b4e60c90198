/*
 * Shows upload progress in a circular bar that the caller feeds through setProgress. On
 * showSuccess it swaps in a success icon and closes itself one second later. The Handler used for
 * that delay is created on the main looper when first needed and released in dismiss, which also
 * drops any pending close. Back press and outside touches are disabled, so the dialog ends only
 * through showSuccess or the owner's dismiss. The window is centered with no background dimming.
 */
package com.lanvifen.wisdom.teacher.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.view.CircleProgressBar;

public class UploadPkgDialog extends Dialog {

    private CircleProgressBar progressBar;
    private ImageView stateImage;
    private Context context;
    private Handler handler;

    public UploadPkgDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_upload_pkg);
        this.context = context;
        initViews();
        setupWindow();
    }

    private void delayDismiss() {
        // The handler is created lazily on the main looper, so the delayed dismiss runs on the UI
        // thread whichever thread calls showSuccess.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);
    }

    private void setupWindow() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setDimAmount(0f);
        window.setAttributes(layoutParams);
    }

    private void initViews() {
        progressBar = findViewById(R.id.circle_progress);
        stateImage = findViewById(R.id.iv_state);
    }

    public void setProgress(int progress) {
        // The value goes straight to the bar with no range check here.
        progressBar.setProgressNotInUiThread(progress);
    }

    @Override
    public void dismiss() {
        if (context != null && !((Activity) context).isFinishing()) {
            super.dismiss();
        }
        // This runs even when the Activity is finishing, so any pending delayed close is removed
        // on every dismiss. The next showSuccess creates a fresh handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void show() {
        if (context != null && !((Activity) context).isFinishing()) {
            super.show();
        }
    }

    /**
     * Swaps the bar for the success icon and schedules the close one second later.
     */
    public void showSuccess() {
        stateImage.setImageResource(R.drawable.audio_download_success);
        progressBar.setVisibility(View.INVISIBLE);
        stateImage.setVisibility(View.VISIBLE);
        delayDismiss();
    }
}
