/*
 * Shows a dimmed, tap-to-close popup with a guide image half a second after it is requested. Both
 * show methods post a task to a main-looper handler; the task sets the image and then places the
 * popup. Dismissing clears any pending show and drops the handler.
 */
package com.lanvifen.wisdom.teacher.view.popup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.view.base.BasePopup;

public class GuidePopup extends BasePopup<GuidePopup> {
    private ImageView guideImage;

    /**
     * Uses the main looper so the delayed show runs on the UI thread, whichever thread calls show.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public GuidePopup(Context context) {
        setContext(context);
        apply();
    }

    private void releaseHandler(){
        if(handler!=null){
            // Clears pending delayed shows so a popup dismissed early is not opened again.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void showWithDelay(View view, int offsetX, int offsetY, int gravity, int imageResource) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The image is set inside the delayed task, just before showing, so each call
                // shows its own image.
                guideImage.setImageResource(imageResource);
                showAtLocation(view, gravity, offsetX, offsetY);
            }
        }, 500);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.layout_popup_guide);
        setFocusAndOutsideEnable(true);
        setDimValue(0.4f);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        releaseHandler();
    }

    @Override
    protected void initViews(View view, GuidePopup popup) {
        // A tap anywhere on the content closes the guide.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        guideImage = view.findViewById(R.id.iv_guide);
    }

    public void showWithDelayOffset(@NonNull View view, int vertGravity, int horizGravity, int x, int y, int imageResource) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideImage.setImageResource(imageResource);
                // Same 500 ms delay as showWithDelay, but places the popup relative to the anchor
                // using separate vertical and horizontal gravities.
                showAtAnchorView(view, vertGravity, horizGravity, x, y);
            }
        }, 500);
    }
}
