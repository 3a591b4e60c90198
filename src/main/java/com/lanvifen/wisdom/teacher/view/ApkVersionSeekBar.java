/*
 * Draws a percentage label above a SeekBar's thumb. The constructor sizes a text paint and adds
 * the label's height to the top padding so the bar is pushed down to make room. setNumText stores
 * the number and asks for a redraw. onDraw then places the label horizontally at the progress
 * fraction, clamped so the text stays inside the view.
 */
package com.lanvifen.wisdom.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * The update's download progress: a seek bar with its number (a percentage) written above the
 * thumb.
 */
public class ApkVersionSeekBar extends AppCompatSeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String numText = "";
    private int labelHeight;

    public ApkVersionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(0xFF666666);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // room above the bar for the label
        labelHeight = (int) Math.ceil(metrics.descent - metrics.ascent) + 4;
        setPadding(getPaddingLeft(), getPaddingTop() + labelHeight, getPaddingRight(), getPaddingBottom());
    }

    public void setNumText(String numText) {
        // Null is stored as "", which onDraw treats as no label.
        this.numText = numText == null ? "" : numText;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (numText.isEmpty() || getMax() <= 0) {
            return;
        }
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: width 200, padding 10 on each side and progress 50 of 100 give x = 10 + 180 ×
        // 0.5 = 100.
        float x = getPaddingLeft() + available * (float) getProgress() / getMax();
        float half = textPaint.measureText(numText + "%") / 2;
        // Clamping by half the text width keeps the centred label whole near 0% and 100%, where
        // the thumb sits close to an edge.
        x = Math.max(half, Math.min(getWidth() - half, x));
        canvas.drawText(numText + "%", x, labelHeight - 4 - textPaint.getFontMetrics().descent, textPaint);
    }
}
