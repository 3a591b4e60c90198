/*
 * Shows a seek bar vertically by running the horizontal superclass with width and height swapped.
 * Measuring, size changes and drawing all work on exchanged axes, and touches are turned into
 * progress from the vertical position. The superclass's own touch handling and listener are
 * bypassed; this class keeps its own listener and calls it on start, change and stop.
 */
package com.lanvifen.wisdom.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {
    private SeekBar.OnSeekBarChangeListener seekBarListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void notifyStartTracking() {
        if (seekBarListener != null) {
            seekBarListener.onStartTrackingTouch(this);
        }
    }

    void notifyStopTracking() {
        if (seekBarListener != null) {
            seekBarListener.onStopTrackingTouch(this);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        // draw the horizontal bar rotated into vertical orientation
        c.rotate(-90);
        // After the -90° rotation, shifting by -height puts the start of the horizontal track at
        // the bottom, so progress grows upward.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as if horizontal with the specs exchanged, then reports the result rotated.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapping the sizes makes the superclass lay out its track along the height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                notifyStartTracking();
                break;
            case MotionEvent.ACTION_MOVE:
                // The top of the view maps to max and the bottom to 0: with max 100 and height
                // 400, y 100 gives 100 - 25 = 75.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(progress);
                // Re-runs the size logic so the thumb is placed again along the vertical track.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (seekBarListener != null) {
                    seekBarListener.onProgressChanged(this, progress, true);
                }
                break;
            case MotionEvent.ACTION_UP:
                notifyStopTracking();
                setPressed(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                notifyStopTracking();
                setPressed(false);
                break;
        }
        // Consumes every event while the bar is enabled.
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        // Not passed to the superclass, so only this class's touch handling calls the listener.
        seekBarListener = onSeekBarChangeListener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
