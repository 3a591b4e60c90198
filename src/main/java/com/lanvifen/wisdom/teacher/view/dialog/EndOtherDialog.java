/*
 * A single-button dialog that neither the back key nor an outside touch can close, so the confirm
 * button or code is the only way out. Clicking confirm dismisses it and then calls the optional
 * listener's onConfirm. show and dismiss are skipped once the owning Activity is finishing, so the
 * context must be an Activity.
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
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.listener.OnDialogActionListener;

public class EndOtherDialog extends Dialog {
    private Context context;
    private TextView titleView;
    private TextView contentView;
    private TextView confirmView;
    private OnDialogActionListener listener;

    private void setupListeners() {
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss comes first, so the listener runs after the dialog has been asked to
                // close.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(view, EndOtherDialog.this);
                }
            }
        });
    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        confirmView = findViewById(R.id.tv_confirm);
    }

    @Override
    public void dismiss() {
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

    public EndOtherDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_end_other);
        this.context = context;

        bindViews();
        setupListeners();
        configureWindow();
    }

    private void configureWindow() {
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    /**
     * Read at click time, so it can be set at any point before the button is pressed.
     */
    public EndOtherDialog setListener(OnDialogActionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Replaces the layout's confirm label and returns this for chaining.
     */
    public EndOtherDialog setConfirmText(String text) {
        confirmView.setText(text);
        return this;
    }
}
