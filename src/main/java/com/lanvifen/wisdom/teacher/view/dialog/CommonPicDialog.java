/*
 * A dialog with a title, content, and confirm and cancel buttons, configured after construction
 * through chained setters that write straight into the bound views. The constructor binds the
 * views, attaches click listeners that dismiss and then report to the optional listener, and fixes
 * the window behaviour. show and dismiss are skipped once the owning Activity is finishing, so the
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

public class CommonPicDialog extends Dialog {
    private Context context;
    private TextView titleView;
    private TextView contentView;
    private OnDialogActionListener listener;
    private TextView confirmView;
    private TextView cancelView;

    private void setupListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so setListener may be called after the
                // dialog is shown.
                dismiss();
                if (listener != null) {
                    listener.onCancel(view, CommonPicDialog.this);
                }
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm(view, CommonPicDialog.this);
                }
            }
        });
    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        confirmView = findViewById(R.id.tv_confirm);
        cancelView = findViewById(R.id.tv_cancel);
    }

    /**
     * Setting a title also makes the title view visible; setContent does the same for the content.
     */
    public CommonPicDialog setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    @Override
    public void dismiss() {
        if (context != null && !((Activity) context).isFinishing()) {
            super.dismiss();
        }
    }

    public CommonPicDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_common_pic);
        this.context = context;

        bindViews();
        setupListeners();
        configureWindow();
    }

    @Override
    public void show() {
        if (context != null && !((Activity) context).isFinishing()) {
            super.show();
        }
    }

    private void configureWindow() {
        // The back key closes it but an outside touch does not; closing with back reports nothing
        // to the listener.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    public CommonPicDialog setConfirmText(String text) {
        confirmView.setText(text);
        return this;
    }

    public CommonPicDialog setContent(String text) {
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(text);
        return this;
    }

    public CommonPicDialog setListener(OnDialogActionListener listener) {
        this.listener = listener;
        return this;
    }

    public CommonPicDialog setCancelText(String text) {
        cancelView.setText(text);
        return this;
    }

    /**
     * GONE removes the cancel button from the layout instead of leaving a blank space.
     */
    public CommonPicDialog setCancelVisible(boolean b) {
        cancelView.setVisibility(b ? View.VISIBLE : View.GONE);
        return this;
    }
}
