/*
 * Shows an agree/disagree prompt that can only be closed with one of its two buttons. The
 * constructor inflates the layout, looks up both buttons, attaches their click handlers and then
 * configures the window. That order matters because the click wiring needs the buttons found
 * first. Each button asks the dialog to dismiss and then, if a listener was given, reports the
 * choice with the clicked view and this dialog. Showing and dismissing are skipped while the
 * owning Activity is finishing.
 */
package com.lanvifen.wisdom.teacher.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.listener.OnDialogActionListener;

public class DisclaimerDialog extends Dialog {

    private Context context;
    private Button disagreeButton;
    private Button agreeButton;
    private OnDialogActionListener listener;

    public DisclaimerDialog(@NonNull Context context, OnDialogActionListener listener) {
        super(context, R.style.CustomDialog);
        // initViews searches this content for the buttons, so the layout has to be set before it
        // runs.
        setContentView(R.layout.dialog_disclaimer);
        this.context = context;
        this.listener = listener;
        initViews();
        bindClickListeners();
        setupWindow();
    }

    private void bindClickListeners() {
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is requested before the callback, so the listener runs after the close
                // request even when the finishing check skipped it.
                DisclaimerDialog.this.dismiss();
                if (listener != null) {
                    listener.onConfirm(v, DisclaimerDialog.this);
                }
            }
        });
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisclaimerDialog.this.dismiss();
                if (listener != null) {
                    listener.onCancel(v, DisclaimerDialog.this);
                }
            }
        });
    }

    private void initViews() {
        disagreeButton = findViewById(R.id.btn_disagree);
        agreeButton = findViewById(R.id.btn_agree);
    }

    @Override
    public void dismiss() {
        // While the Activity is finishing the framework dismiss is skipped, but the button
        // handlers still go on to call the listener.
        if (context != null && !((Activity) context).isFinishing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        if (context != null && !((Activity) context).isFinishing()) {
            super.show();
        }
    }

    private void setupWindow() {
        // Back press and outside touches are both turned off, so only the agree and disagree
        // buttons end this dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

}
