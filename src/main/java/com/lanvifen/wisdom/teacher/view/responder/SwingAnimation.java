/*
 * Rotates a view through a start, peak, end and back-to-start cycle around a pivot given in pixels
 * or relative to the view or its parent.
 */
package com.lanvifen.wisdom.teacher.view.responder;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 描 述：自定义摇摆动画
 */
public class SwingAnimation extends Animation {

    /**
     * Pivot types and values as passed in; an ABSOLUTE value is already the pivot in pixels, and
     * other types are resolved in initialize.
     */
    private int pivotXType = ABSOLUTE;
    private int pivotYType = ABSOLUTE;

    private float pivotXValue = 0.0f;
    private float pivotYValue = 0.0f;

    private float startAngle; //初始动画角度
    private float peakAngle; //极端角度
    private float endAngle; //结束角度

    /**
     * Resolved pivot in pixels, used by every transformation.
     */
    private float pivotX;
    private float pivotY;

    public SwingAnimation(float startAngle, float peakAngle, float endAngle,
                          int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        this.startAngle = startAngle;
        this.peakAngle = peakAngle;
        this.endAngle = endAngle;
        this.pivotXValue = pivotXValue;
        this.pivotXType = pivotXType;
        this.pivotYValue = pivotYValue;
        this.pivotYType = pivotYType;
        resolvePivot();
    }

    /**
     * Sets absolute pivots at construction, so they apply even before initialize runs; relative
     * pivots stay 0 until then.
     */
    private void resolvePivot() {
        if (pivotXType == Animation.ABSOLUTE) {
            pivotX = pivotXValue;
        }
        if (pivotYType == Animation.ABSOLUTE) {
            pivotY = pivotYValue;
        }
    }

    /**
     * Splits time into three legs: the first quarter goes from start to peak, the middle half from
     * peak to end, and the last quarter from end back to start. With 0, 10 and -10, t = 0.25 gives
     * 10°, 0.5 gives 0°, 0.75 gives -10° and 1 gives 0°.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees;
        if (interpolatedTime <= 0.25f) {
            degrees = startAngle + (peakAngle - startAngle) * interpolatedTime * 4;
        } else if (interpolatedTime > 0.25f && interpolatedTime < 0.75f) {
            degrees = peakAngle + (endAngle - peakAngle) * (interpolatedTime - 0.25f) * 2;
        } else {
            degrees = endAngle + (startAngle - endAngle) * (interpolatedTime - 0.75f) * 4;
        }
        final float scale = getScaleFactor();
        if (pivotX == 0.0f && pivotY == 0.0f) {
            t.getMatrix().setRotate(degrees);
        } else {
            t.getMatrix().setRotate(degrees, pivotX * scale, pivotY * scale);
        }
    }

    /**
     * resolveSize turns each relative value into pixels from the view or parent size; for example,
     * RELATIVE_TO_SELF 0.5 on a view 40 px wide gives 20.
     */
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        pivotX = resolveSize(pivotXType, pivotXValue, width, parentWidth);
        pivotY = resolveSize(pivotYType, pivotYValue, height, parentHeight);
    }

}
