/*
 * Shows a centered, undimmed progress layout with an optional message line. setMessage hides the
 * message view for empty input and otherwise sets the text and shows the view. Back press can
 * close the dialog, but a touch outside cannot. show and dismiss first check that the context is
 * an Activity and only then that it is not finishing. With any other kind of context both calls do
 * nothing.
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
import com.lanvifen.wisdom.teacher.utils.StringUtils;

public class LoadingDialog extends Dialog {
    private Context context;
    private TextView messageText;
    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        setContentView(R.layout.layout_dialog_progress);
        messageText = findViewById(R.id.tv_loading_msg);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        // A dim amount of 0 leaves the screen behind the spinner fully visible.
        window.setDimAmount(0f);
        window.setAttributes(attributes);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message){
        // When isEmpty is true the view is set to GONE rather than cleared, so it takes no space
        // in the layout.
        if (StringUtils.isEmpty(message)){
            messageText.setVisibility(View.GONE);
        }else {
            messageText.setText(message);
            messageText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        // The instanceof check comes before the cast, so a non-Activity context falls through here
        // without being cast.
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            super.show();
        }
    }
}
