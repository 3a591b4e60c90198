/*
 * Shows the loading image and spins it continuously, one full linear turn per second, repeating
 * without end. The animator is built once when the view is constructed. It is started when the
 * view is attached to a window and cancelled when the view is detached, so a reattached view spins
 * again from 0°.
 */
package com.lanvifen.wisdom.teacher.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.lanvifen.wisdom.teacher.R;

public class LoadingView extends AppCompatImageView {

    private ObjectAnimator rotationAnimator;

    public LoadingView(@NonNull Context context) {
        super(context);
        initAnimator();
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAnimator();
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimator();
    }

    private void initAnimator() {
        setImageResource(R.drawable.loading_flower);
        if (rotationAnimator == null) {
            // `ObjectAnimator` finds the rotation setter on this view through the property name
            // "Rotation" and drives it from 0 to 360 degrees.
            rotationAnimator = ObjectAnimator.ofFloat(this, "Rotation", 0.0f, 360.0f);
            rotationAnimator.setDuration(1000);//1000表示一秒
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);//无限循环
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!rotationAnimator.isRunning()){
            if (rotationAnimator == null) {
                initAnimator();
            }
            rotationAnimator.start();
        }
        rotationAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator is cancelled only while running; it is kept so that the next attach can
        // start it again.
        if (rotationAnimator.isRunning()){
            rotationAnimator.cancel();
        }
    }
}
