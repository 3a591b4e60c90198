/*
 * Shows a network-control switch whose layout depends on whether a class is in progress. A Builder
 * collects the context, the initial checked state, the in-class flag and the listener, and build()
 * hands itself to the private constructor, which reads those values while finding views. In class
 * mode the left title and the checkbox are visible, and each toggle rewrites the notice and
 * content texts through updateState before telling the listener the new state. Outside a class the
 * checkbox is hidden and fixed notice and content texts are shown. The confirm text only
 * dismisses, and show and dismiss skip the framework call while the Activity is finishing,
 * printing any exception.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;

public class NetworkControlDialog extends Dialog {

    private Context context;
    private TextView confirmButton;
    private CheckBox checkBox;
    private TextView noticeText;
    private TextView contentText;
    private TextView leftTitle;
    private TextView centerTitle;
    /**
     * Kept so that initViews can read inClass and checked. It must be assigned before initViews
     * runs.
     */
    private Builder builder;
    private ControlChangeListener changeListener;

    private NetworkControlDialog(@NonNull Context context, ControlChangeListener changeListener, Builder builder) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_network_control);
        this.context = context;
        this.changeListener = changeListener;
        this.builder = builder;
        // initViews runs before bindListeners, so its setChecked call sets the box without firing
        // the change listener. That is why updateState is then called directly.
        initViews();
        bindListeners();
        setupWindow();
    }

    /**
     * A toggle first updates the texts and then notifies the listener. It fires only for changes
     * made after construction, whether by the user or by code.
     */
    private void bindListeners() {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateState(isChecked);
                if (changeListener != null) {
                    changeListener.onControlChanged(isChecked);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkControlDialog.this.dismiss();
            }
        });
    }

    private void initViews() {
        checkBox = findViewById(R.id.cb_control);
        leftTitle = findViewById(R.id.tv_title_left);
        centerTitle = findViewById(R.id.tv_title_center);
        contentText = findViewById(R.id.tv_content);
        noticeText = findViewById(R.id.tv_notice);
        confirmButton = findViewById(R.id.tv_confirm);
        // In class mode the box starts in the builder's checked state and the texts are set to
        // match it.
        if (builder.inClass) {
            leftTitle.setVisibility(View.VISIBLE);
            centerTitle.setVisibility(View.INVISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            noticeText.setVisibility(View.INVISIBLE);
            checkBox.setChecked(builder.checked);
            updateState(builder.checked);
        } else {
            leftTitle.setVisibility(View.INVISIBLE);
            checkBox.setVisibility(View.INVISIBLE);
            centerTitle.setVisibility(View.VISIBLE);
            noticeText.setVisibility(View.VISIBLE);
            noticeText.setText(R.string.net_control_notice_noclass);
            contentText.setText(R.string.net_control_content_start);
        }
    }

    @Override
    public void dismiss() {
        if (context != null && !((Activity) context).isFinishing()) {
            try {
                super.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void show() {
        if (context != null && !((Activity) context).isFinishing()) {
            try {
                super.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When checked, the notice is hidden and the start content string is shown. When unchecked,
     * the notice shows the in-class string and the content shows the close string.
     */
    private void updateState(boolean checked) {
        if (checked) {
            noticeText.setVisibility(View.INVISIBLE);
            contentText.setText(R.string.net_control_content_start);
        } else {
            noticeText.setVisibility(View.VISIBLE);
            noticeText.setText(R.string.net_control_notice_classing);
            contentText.setText(R.string.net_control_content_close);
        }
    }

    private void setupWindow() {
        // Back press or an outside touch closes the dialog. No callback fires for that, since the
        // listener reports only checkbox changes.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    /**
     * With no setters called, checked and inClass are false and the listener is null, so build()
     * produces the not-in-class layout with no callback.
     */
    public static class Builder {
        private Context context;
        private boolean checked;
        private boolean inClass;
        private ControlChangeListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public Builder setInClass(boolean inClass) {
            this.inClass = inClass;
            return this;
        }

        public Builder setListener(ControlChangeListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call creates a new dialog from the builder's current values, and that dialog keeps
         * a reference to this builder.
         */
        public NetworkControlDialog build() {
            return new NetworkControlDialog(context, listener, this);
        }
    }

    /**
     * Receives the checkbox's new state after the dialog texts have been updated for it.
     */
    public interface ControlChangeListener {
        void onControlChanged(boolean isOpen);
    }

}
