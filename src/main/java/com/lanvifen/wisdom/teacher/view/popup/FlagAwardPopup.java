/*
 * Shows a flag award image in a popup just above an anchor view, then plays a short rise-and-fade
 * animation and closes itself. Callers pick the image with setAwardLevel, then call showOnView or
 * showAboveView, which measure the image, place the popup and start the animation. The animation
 * set is built on the first play and reused after that. When it ends it first notifies the
 * OnAwardEndListener and then dismisses the popup.
 */
package com.lanvifen.wisdom.teacher.view.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.IntRange;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.view.base.BasePopup;

public class FlagAwardPopup extends BasePopup<FlagAwardPopup> {
    private ImageView awardImage;
    private View spaceView;

    /**
     * Image for each award level: level n uses index n-1, so level 1 is the first entry and level
     * 5 the last.
     */
    private int[] awardDrawables = {
            R.drawable.flag_add_1, R.drawable.flag_add_2,
            R.drawable.flag_add_3, R.drawable.flag_add_4,
            R.drawable.flag_add_5
    };

    private AnimatorSet animatorSet;
    private OnAwardEndListener listener;

    public FlagAwardPopup(Context context) {
        setContext(context);
        apply();
    }

    /**
     * 设置奖牌数
     */
    public void setAwardLevel(@IntRange(from = 1, to = 5) int awardFlagCount) {
        // Values outside 1..5 are ignored and the previous image stays, because the range
        // annotation is not enforced at runtime.
        if (awardFlagCount < 1 || awardFlagCount > 5)
            return;
        awardImage.setImageResource(awardDrawables[awardFlagCount - 1]);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.layout_award);
    }

    public void showOnView(View anchorView) {
        showAboveView(anchorView, 0);
    }

    @Override
    protected void initViews(View view, FlagAwardPopup popup) {
        awardImage = view.findViewById(R.id.iv_award);
        spaceView = view.findViewById(R.id.space);
    }

    /**
     * 执行动画
     */
    private void playAnimation() {
        // Built once and reused on later shows, so the rise distance is the space view's measured
        // height at the first play; later size changes are not picked up.
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();

            // 透明度动画
            ObjectAnimator alphaIn = ObjectAnimator.ofFloat(awardImage, "alpha", 0.0f, 1.0f);
            alphaIn.setInterpolator(new LinearInterpolator());
            // Fades in over the first 50 ms.
            alphaIn.setDuration(50);
            // The end listener fires when the whole animation ends.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (listener != null) {
                        listener.onEnd();
                    }
                }
            });
            ObjectAnimator alphaOut = ObjectAnimator.ofFloat(awardImage, "alpha", 1.0f, 0.f);
            alphaOut.setInterpolator(new LinearInterpolator());
            alphaOut.setDuration(50);
            // Starts at 300 ms and ends at 350 ms, when the scale also stops, so the image is
            // already hidden for the last 100 ms of the rise.
            alphaOut.setStartDelay(300);

            // 缩放动画
            ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.1f, 0.8f);
            scaleAnimator.setInterpolator(new LinearInterpolator());
            scaleAnimator.setDuration(350);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scaleValue = (float) animation.getAnimatedValue();
                    awardImage.setScaleX(scaleValue);
                    awardImage.setScaleY(scaleValue);
                }
            });

            // 位移动画
            float translateY = spaceView.getMeasuredHeight();
            // Moves the image up by the space view's height over 450 ms; this is the longest
            // child, so the whole set ends at 450 ms.
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(awardImage, "translationY", 0.f, -translateY);
            translateAnimator.setDuration(450);
            translateAnimator.setInterpolator(new AccelerateInterpolator());
            animatorSet.playTogether(alphaIn, alphaOut, scaleAnimator, translateAnimator);

            // Registered after the end listener above, so callers get onEnd before the popup is
            // dismissed.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dismiss();
                }
            });
        }

        // Showing again while the set is still running does not restart it.
        if (!animatorSet.isStarted()) {
            animatorSet.start();
        }
    }

    public void setListener(OnAwardEndListener listener) {
        this.listener = listener;
    }

    public void showAboveView(View anchorView, int xOffset) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // 测量图片（弹窗）的宽高
        float anchorWidth = anchorView.getMeasuredWidth();
        // Measuring with an unspecified spec gives the image's natural size, which is needed
        // before the popup has been laid out.
        awardImage.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = awardImage.getMeasuredWidth();
        int popupHeight = awardImage.getMeasuredHeight();
        // Centres the image on the anchor: with anchor x 200, width 100 and anchor y 400, an image
        // 60 wide and 80 high is placed at x 220, y 320, plus xOffset.
        float offsetX = (anchorWidth - popupWidth) / 2;
        // 显示到anchorView的上方
        showAtLocation(anchorView, 0, Math.round(location[0] + offsetX + xOffset),
                Math.round(location[1] - popupHeight));
        // The animation starts only after the popup has been placed.
        playAnimation();
    }

    /**
     * Receives one callback when the award animation finishes, just before the popup dismisses
     * itself.
     */
    public interface OnAwardEndListener {
        void onEnd();
    }
}
