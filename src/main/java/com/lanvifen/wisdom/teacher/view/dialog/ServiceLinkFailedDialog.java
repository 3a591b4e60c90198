/*
 * Offers a cancel choice and a connect button after a service link fails. When a listener is
 * present, pressing connect disables the button, shows connecting text in gray, starts its
 * animation and calls onConfirm. The dialog stays open so the owner can retry and dismiss it
 * later. Cancel calls onCancel and then resets the button and dismisses. resetConfirmButton
 * restores the enabled connect label in the primary color and runs on each show and dismiss.
 * dismiss clears the context and the listener, so after the first dismiss, later show, dismiss and
 * reset calls do nothing.
 */
package com.lanvifen.wisdom.teacher.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.listener.OnDialogActionListener;
import com.lanvifen.wisdom.teacher.view.AnimateTextView;

public class ServiceLinkFailedDialog extends Dialog {
    private OnDialogActionListener listener;
    private Context context;
    private TextView cancelText;
    private AnimateTextView confirmButton;

    public ServiceLinkFailedDialog(@NonNull Context context, OnDialogActionListener listener) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_service_link_failed);
        this.listener = listener;
        this.context = context;
        initViews();
        bindListeners();
        setupWindow();
    }

    private void initViews() {
        cancelText = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.tv_confirm);
    }

    @Override
    public void dismiss() {
        if (context != null && !((Activity) context).isFinishing()) {
            // The reset must run before the context is cleared, because resetConfirmButton returns
            // early once context is null.
            resetConfirmButton();
            context = null;
            listener = null;
            super.dismiss();
        }
    }

    @Override
    public void show() {
        if (context != null && !((Activity) context).isFinishing()) {
            resetConfirmButton();
            super.show();
        }
    }

    private void setupWindow() {
        // With back press and outside touches disabled, the dialog closes only through the cancel
        // text or a dismiss from the owner.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    private void bindListeners() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCancel runs before dismissal, while the listener and context are still set.
                if (listener != null) {
                    listener.onCancel(v, ServiceLinkFailedDialog.this);
                }
                resetConfirmButton();
                ServiceLinkFailedDialog.this.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a click changes nothing, so the button never gets stuck in
                // its connecting state.
                if (listener != null) {
                    confirmButton.setEnabled(false);
                    confirmButton.setTextStr("连接中...");
                    confirmButton.setTextColor(ContextCompat.getColor(context,R.color.common_text_color_9));
                    confirmButton.setAnimationStart(true);
                    confirmButton.startAnimation();
                    listener.onConfirm(v, ServiceLinkFailedDialog.this);
                }
            }
        });
    }

    public void resetConfirmButton() {
        // ContextCompat.getColor needs the context, so the reset is skipped once dismiss has
        // cleared it.
        if (context == null){
            return;
        }
        confirmButton.stopAnimation();
        confirmButton.setEnabled(true);
        confirmButton.setText("连接");
        confirmButton.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
    }
}
