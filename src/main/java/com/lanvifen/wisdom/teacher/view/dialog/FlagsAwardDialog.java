/*
 * Presents one layout in one of two modes: a star-rating picker with cancel and confirm that
 * reports a whole-number score, or a plain message with a single OK button. showAwardFlags and
 * showMessage switch which views are visible and return the dialog so show() can be chained.
 * Rating changes made by the user are rounded up into selectedScore, and confirm is enabled only
 * for scores of 1 or more. Every button click dismisses the dialog and resets the rating to 0 with
 * confirm disabled, so the next showing starts clean. show and dismiss skip the framework call
 * while the Activity is finishing, and they print and swallow its exceptions.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class FlagsAwardDialog extends Dialog implements View.OnClickListener {

    private MaterialRatingBar ratingBar;
    private Context context;
    private TextView titleText;
    private TextView okButton;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView noticeText;
    private FlagsAwardListener listener;
    /**
     * Holds the last user-chosen rating, rounded up. Resetting in onClick is not a user change, so
     * this keeps its old value until the user rates again.
     */
    private int selectedScore = 0;

    public FlagsAwardDialog(@NonNull Context context, FlagsAwardListener listener) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_flags_award);
        this.context = context;
        this.listener = listener;
        initViews();
        bindListeners();
        setupWindow();
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only user gestures update the score. The programmatic setRating(0) in onClick
                // arrives here with fromUser false and is ignored.
                if (fromUser) {
                    // Rounding up means 2.5 becomes 3 and 0.3 becomes 1. Only a rating of exactly
                    // 0 gives 0, which disables confirm.
                    selectedScore = (int) Math.ceil(rating);
                    if (selectedScore < 1) {
                        confirmButton.setEnabled(false);
                    } else {
                        confirmButton.setEnabled(true);
                    }
                }
            }
        });
    }

    private void initViews() {
        titleText = findViewById(R.id.tv_title);
        ratingBar = findViewById(R.id.rating_bar);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        noticeText = findViewById(R.id.tv_notice);
        okButton = findViewById(R.id.btn_ok);
    }

    @Override
    public void dismiss() {
        if (context != null && !((Activity) context).isFinishing()) {
            // Any exception from the framework dismiss is printed and swallowed, so callers never
            // see it.
            try {
                super.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View view) {
        // The ok and cancel ids share the dismiss-only branch; neither reports a score.
        switch (view.getId()) {
            case R.id.btn_ok:
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                // The score is handed to the listener before the dialog is dismissed.
                if (listener != null) {
                    listener.onAwardSelected(selectedScore);
                }
                dismiss();
                break;
        }
        // Runs after every click, including ok in message mode, so the picker is reset for the
        // next showing.
        ratingBar.setRating(0);
        confirmButton.setEnabled(false);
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

    private void setupWindow() {
        // Back press and outside touches close the dialog without passing through onClick, so the
        // rating and the confirm state are left as they were.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    /**
     * Called only from the confirm button, with selectedScore as it stood at that click.
     */
    public interface FlagsAwardListener {
        void onAwardSelected(int score);
    }

    /**
     * Rating mode uses a fixed title and shows the picker with cancel and confirm. The notice and
     * OK are hidden.
     */
    public FlagsAwardDialog showAwardFlags(){
        titleText.setText("奖励彩旗");
        ratingBar.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        noticeText.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        return this;
    }

    /**
     * Message mode shows the given title and message with only the OK button. The picker and its
     * buttons are hidden.
     */
    public FlagsAwardDialog showMessage(String title, String message){
        titleText.setText(title);
        ratingBar.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        noticeText.setVisibility(View.VISIBLE);
        noticeText.setText(message);
        okButton.setVisibility(View.VISIBLE);
        return this;
    }

}
