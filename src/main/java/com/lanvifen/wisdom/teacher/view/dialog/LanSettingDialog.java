/*
 * Collects an IP address typed by the user and hands it to a listener. The constructor inflates
 * the layout, finds the input field and the two buttons, attaches click handlers and centers the
 * window. Each button asks the dialog to dismiss and then calls the listener if one was given.
 * Confirm passes the field text with leading and trailing whitespace trimmed, and it can be an
 * empty string because no format check is made here. Show and dismiss do nothing while the owning
 * Activity is finishing.
 */
package com.lanvifen.wisdom.teacher.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;

public class LanSettingDialog extends Dialog {

    private Context context;
    private LanSettingListener listener;
    private EditText ipEditText;
    private TextView confirmButton;
    private TextView cancelButton;

    public LanSettingDialog(Context context, LanSettingListener listener) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_setting_lan);
        this.context = context;
        this.listener = listener;
        initViews();
        bindListeners();
        setupWindow();
    }

    private void initViews() {
        ipEditText = findViewById(R.id.et_ip);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelButton = findViewById(R.id.btn_cancel);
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

    /**
     * Only gravity is changed, so cancelability keeps the Dialog defaults. A back-press cancel
     * reaches neither listener callback.
     */
    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LanSettingDialog.this.dismiss();
                if (listener != null) {
                    listener.onCancel(view, LanSettingDialog.this);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes first; the text is read afterwards from the EditText, which
                // still holds it.
                LanSettingDialog.this.dismiss();
                if (listener != null) {
                    // The trimmed text is passed through unchecked, so "  " arrives as "" and
                    // format checks are left to the listener.
                    listener.onConfirm(view, LanSettingDialog.this, ipEditText.getText().toString().trim());
                }
            }
        });
    }


    /**
     * Both callbacks receive the clicked view and the dialog, so one listener can tell several
     * dialogs apart.
     */
    public interface LanSettingListener {
        void onConfirm(View view, Dialog dialog, String ip);

        void onCancel(View view, Dialog dialog);
    }

}
