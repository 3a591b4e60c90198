/*
 * Draws a circular progress indicator: a filled background disc, a full ring in the track colour,
 * a progress arc clockwise from 12 o'clock, and the progress value with "%" centred in white. The
 * three colours come from XML only through the two-argument constructor; the one-argument
 * constructor keeps the field defaults. Setters store the value, and `onDraw` reads all state on
 * each redraw.
 */
package com.lanvifen.wisdom.teacher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanvifen.wisdom.teacher.R;

public class CircleProgressBar extends View {
    public CircleProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        // Field initialisers run before the rest of this constructor body, so these attribute
        // values override the defaults declared below.
        backgroundColor = styledAttributes.getInt(R.styleable.CircleProgressBar_cpbBackgroundColor, 0x00000000);
        trackColor = styledAttributes.getInt(R.styleable.CircleProgressBar_cpbTrackColor, 0xff848484);
        progressColor = styledAttributes.getInt(R.styleable.CircleProgressBar_cpbProgressColor, 0xFFFFFFFF);
        styledAttributes.recycle();
        initPaints();
    }

    /**
     * The ratio `progress / maxProgress` sets the arc length.
     */
    private int maxProgress = 100;
    private int progress = 0;
    private int strokeWidth = 2;
    private int backgroundColor = 0x00000000;
    private int trackColor = 0xff848484;
    private int progressColor = 0xFFFFFFFF;

    Paint paint;
    RectF arcBounds;

    private void initPaints() {
        arcBounds = new RectF();
        paint = new Paint();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        /**
         * 实现正方形 比如一定规格的正方形
         */
        if (width != height) {
            // A non-square view is drawn as a square using its shorter side, anchored at the
            // top-left. A 200×100 view draws in its left 100×100 area.
            int min = Math.min(width, height);
            width = min;
            height = min;
        }

        //set the bounds of our rectangle
        arcBounds.left = strokeWidth / 2;
        // The bounds are inset by half the stroke so the ring's stroke stays inside the view. With
        // the 2 px stroke and a 100 px side, the bounds run from 1 to 99.
        arcBounds.top = strokeWidth / 2;
        arcBounds.right = width - strokeWidth / 2;
        arcBounds.bottom = height - strokeWidth / 2;

        //clear the canvas
        canvas.drawColor(0x00000000);

        /* Background */
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        // The disc radius is reduced by a full stroke width so that it sits inside the ring.
        canvas.drawCircle(width / 2, height / 2, width / 2 - strokeWidth, paint);

        // Track
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(trackColor);
        canvas.drawArc(arcBounds, -90, 360, false, paint);

        // Progress
        paint.setColor(progressColor);
        // The sweep is `progress / maxProgress × 360`. For 25 of 100 that is 90°, which ends at 3
        // o'clock.
        canvas.drawArc(arcBounds, -90, ((float)progress)/maxProgress*360, false, paint);

        /* Text */
        paint.setStrokeWidth(1);
        // Shows the raw progress value, which matches a percentage only while `maxProgress` is
        // 100.
        String text = progress + "%";
        // The text size is a quarter of the side. Putting the baseline half a text height below
        // centre roughly centres the glyphs vertically.
        int textHeight = height/4;
        paint.setTextSize(textHeight);
        int textWidth = (int) paint.measureText(text, 0, text.length());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, width/2 - textWidth/2, height/2 + textHeight/2, paint);
    }

    /**
     * Does not redraw; the new maximum shows on the next `invalidate`.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * `invalidate` must be called on the UI thread; background callers use the method below.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressNotInUiThread(int progress){
        this.progress = progress;
        this.postInvalidate();  // 该方法可以在非UI线程刷新View
    }

}
