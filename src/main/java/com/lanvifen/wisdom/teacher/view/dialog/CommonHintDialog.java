/*
 * A hint dialog with confirm and cancel buttons, configured through its Builder. build passes the
 * Builder itself to the private constructor, which reads its fields to show or hide the title,
 * cancel button and divider, to replace button texts and to set how the dialog can be cancelled.
 * Clicking either button first dismisses the dialog and then calls the optional
 * OnDialogActionListener with the view and the dialog. show and dismiss are skipped once the
 * owning Activity is finishing, so the context must be an Activity.
 */
package com.lanvifen.wisdom.teacher.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.listener.OnDialogActionListener;
import com.lanvifen.wisdom.teacher.utils.StringUtils;

public class CommonHintDialog extends Dialog {
    private Context context;
    /**
     * The Builder that created this dialog. It is read only during construction, so changing the
     * Builder later has no effect on this dialog.
     */
    private Builder config;
    private TextView contentView;
    private TextView confirmView;
    private TextView cancelView;
    private OnDialogActionListener listener;

    private void setupListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before calling back, for both buttons.
                dismiss();
                if (listener != null) {
                    listener.onCancel(view, CommonHintDialog.this);
                }
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm(view, CommonHintDialog.this);
                }
            }
        });
    }

    private void bindViews() {
        TextView titleView = findViewById(R.id.tv_title);
        View dividerView = findViewById(R.id.tv_divider);

        contentView = findViewById(R.id.tv_content);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);

        if (config != null) {
            // A null or empty title hides the title view entirely.
            if (StringUtils.isEmpty(config.title)) {
                titleView.setVisibility(View.GONE);
            } else if (StringUtils.isNotEmpty(config.title)) {
                titleView.setText(config.title);
            }
            // Hiding cancel also hides the divider and leaves only confirm; any cancel text is
            // then ignored.
            if (!config.showCancel) {
                dividerView.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);
            } else if (StringUtils.isNotEmpty(config.cancelText)) {
                cancelView.setText(config.cancelText);
            }
            // Button texts replace the layout's defaults only when they are not empty.
            if (StringUtils.isNotEmpty(config.confirmText)) {
                confirmView.setText(config.confirmText);
            }
            // Content is set in every case, so a null content leaves the text empty.
            contentView.setText(config.content);
        }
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

    private CommonHintDialog(Context context, Builder builder, OnDialogActionListener listener) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.layout_dialog_common_hint);
        this.context = context;
        this.config = builder;
        this.listener = listener;
        // bindViews must run first, because setupListeners uses the views it finds.
        bindViews();
        setupListeners();
        configureWindow();
    }

    private void configureWindow() {
        if (config != null) {
            this.setCancelable(config.cancelable);
            this.setCanceledOnTouchOutside(config.cancelableOnOutside);
        }
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    /**
     * Replaces the content after construction, for example to update a dialog that is already
     * shown.
     */
    public void setContent(String text){
        contentView.setText(text);
    }

    public static class Builder {
        private Context context;
        private String content;
        private String title;
        private String confirmText;
        private String cancelText;
        /**
         * Defaults: the cancel button is shown, and neither the back key nor an outside touch
         * closes the dialog.
         */
        private boolean cancelableOnOutside = false;
        private boolean showCancel = true;
        private boolean cancelable = false;

        public Builder(Context context) {
            this.context = context;
        }

        public CommonHintDialog build(OnDialogActionListener listener) {
            return new CommonHintDialog(this.context, this, listener);
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setCancelableOnOutside(boolean cancelableOnOutside) {
            this.cancelableOnOutside = cancelableOnOutside;
            return this;
        }

        public Builder setShowCancel(boolean showCancel) {
            this.showCancel = showCancel;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
    }
}
