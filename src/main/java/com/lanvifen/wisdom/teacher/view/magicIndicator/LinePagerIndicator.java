/*
 * Keeps the last page position and offset from onPageScrolled, plus a copy of the title bounds
 * from the navigator. onDraw interpolates between the centres of the current and next titles and
 * draws the line along the bottom edge of the view. At rest the line is always lineWidth long, and
 * both interpolators default to linear.
 */
package com.lanvifen.wisdom.teacher.view.magicIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.view.magicIndicator.base.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A short rounded line under the current title. While the pager scrolls, its left end moves by
 * the start interpolator and its right end by the end interpolator, so the line stretches and
 * shrinks on its way to the next title.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private final List<Rect> titleBounds = new ArrayList<>();
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    /**
     * The 3 dp height and 20 dp width are converted to pixels once, in the constructor.
     */
    private final float lineHeight;
    private final float lineWidth;
    private int position;
    /**
     * This is the fraction from 0 to 1 of the way toward the next page, taken from the last
     * onPageScrolled.
     */
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        this(context, null);
    }

    public LinePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = 3 * density;
        lineWidth = 20 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        // Null is replaced by a linear interpolator, so onDraw never calls a null one.
        this.startInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleBounds.isEmpty()) {
            return;
        }
        // Clamping stops a stale position from indexing past a shorter bounds list.
        int index = Math.min(Math.max(position, 0), titleBounds.size() - 1);
        Rect current = titleBounds.get(index);
        // For the last title, next is the current one, so the line stays put.
        Rect next = index + 1 < titleBounds.size() ? titleBounds.get(index + 1) : current;
        float currentLeft = current.exactCenterX() - lineWidth / 2;
        float nextLeft = next.exactCenterX() - lineWidth / 2;
        // Example: centres 50 and 150 with width 20 give currentLeft 40 and nextLeft 140. At
        // offset 0.5, a linear start and an end interpolator returning 0.8 give left 90 and right
        // 60 + 80 = 140. The line is 50 px long mid-way and back to 20 px at offset 1.
        float left = currentLeft + (nextLeft - currentLeft) * startInterpolator.getInterpolation(positionOffset);
        float right = currentLeft + lineWidth
                + (nextLeft - currentLeft) * endInterpolator.getInterpolation(positionOffset);
        line.set(left, getHeight() - lineHeight, right, getHeight());
        canvas.drawRoundRect(line, lineHeight / 2, lineHeight / 2, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager settles, onPageScrolled keeps the line moving; at rest it jumps here.
        if (positionOffset == 0f) {
            this.position = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTitleBoundsChanged(List<Rect> titleBounds) {
        this.titleBounds.clear();
        // The list is copied because the navigator clears and refills the same list after each
        // layout.
        this.titleBounds.addAll(titleBounds);
        invalidate();
    }
}
