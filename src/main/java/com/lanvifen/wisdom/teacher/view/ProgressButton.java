/*
 * A button whose background fills from the left as progress is reported and becomes a solid fill
 * once progress reaches max. setProgress stores the value, can show it as a percent label,
 * switches to the loading background and invalidates. onDraw then paints the partial fill over
 * that background before the text. Reaching max swaps in the progress background, sets finished
 * and notifies the listener once; setProgress calls after that are ignored until reset restores
 * the normal background and zero progress.
 */
package com.lanvifen.wisdom.teacher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.lanvifen.wisdom.teacher.R;

import java.util.Locale;

/**
 * buttons  with progress
 */

public class ProgressButton extends AppCompatButton {

    /**
     * Three separate instances from one resource. mutate() gives each its own state, so changing
     * the colour or radius of one does not change the others or other users of that resource.
     */
    private GradientDrawable normalDrawable, progressDrawable, loadingDrawable;
    private float cornerRadius;
    private boolean showText;
    /**
     * Set when progress reaches max, and it blocks setProgress until reset clears it.
     */
    private boolean finished;

    private int loadingColor;

    private int normalColor;

    private int progressColor;

    private int progress;
    private int max = 100;
    private int min = 0;

    private OnFinishListener onFinishListener;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        normalDrawable = (GradientDrawable) ContextCompat.getDrawable(context,
                R.drawable.rect_normal).mutate();

        progressDrawable = (GradientDrawable) ContextCompat.getDrawable(context,
                R.drawable.rect_normal).mutate();

        loadingDrawable = (GradientDrawable) ContextCompat.getDrawable(context,
                R.drawable.rect_normal).mutate();


        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.progressbutton);
        try {
            showText = attr.getBoolean(R.styleable.progressbutton_pbShowText, false);
            cornerRadius = attr.getDimension(R.styleable.progressbutton_pbCornerRadius, 0);
            progressColor = attr.getColor(R.styleable.progressbutton_pbProgressColor, 0xFFD1E2FE);
            progressDrawable.setColor(progressColor);
            loadingColor = attr.getColor(R.styleable.progressbutton_pbLoadingColor, 0xFFF1F6FF);
            loadingDrawable.setColor(loadingColor);
            normalColor = attr.getColor(R.styleable.progressbutton_pbNormalColor, 0xFFD1E2FE);
            normalDrawable.setColor(normalColor);
        } finally {
            attr.recycle();
        }

        finished = false;
        this.normalDrawable.setCornerRadius(cornerRadius);
        this.progressDrawable.setCornerRadius(cornerRadius);
        this.loadingDrawable.setCornerRadius(cornerRadius);

        setBackgroundCompat(normalDrawable);
    }

    /**
     * Setting a background can replace the padding with the drawable's own, so the padding is
     * saved first and restored afterwards to keep the text where it was.
     */
    private void setBackgroundCompat(Drawable drawable) {
        int pL = getPaddingLeft();
        int pT = getPaddingTop();
        int pR = getPaddingRight();
        int pB = getPaddingBottom();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
        setPadding(pL, pT, pR, pB);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only values above min and up to max draw a fill; with min 0, a progress of 0 draws
        // nothing.
        if (this.progress > this.min && this.progress <= this.max && !finished) {
            // With min 0 this equals progress / max: 30 of 100 gives 0.3, so a 200 px button fills
            // 60 px.
            float rate = (float) (progress - min) / max - min;
            float fillWidth = getMeasuredWidth() * rate;
            // Keeps the fill at least two corner radii wide so that both rounded ends fit.
            if (fillWidth < 2 * cornerRadius) {
                fillWidth = 2 * cornerRadius;
            }
            progressDrawable.setBounds(0, 0, (int) fillWidth, getMeasuredHeight());
            progressDrawable.draw(canvas);

            // Runs once per cycle, because finished is set here and checked in the condition
            // above.
            if (this.progress == this.max) {
                setBackgroundCompat(progressDrawable);
                finished = true;
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
            }

        }
        super.onDraw(canvas);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    public void setProgress(int value, String str) {
        if (finished) {
            return;
        }

        progress = value;
        // A null or empty label falls back to the value as a percent, e.g. 45 becomes 45%.
        if (str == null || str.isEmpty()) {
            str = formatPercent(progress);
        }
        if (showText) {
            setText(str);
        }
        // The loading background marks progress as under way; invalidate makes onDraw paint the
        // fill on top of it.
        setBackgroundCompat(loadingDrawable);
        invalidate();
    }

    /**
     * Does not notify the listener; changing the background is what redraws the button.
     */
    public void reset() {
        setBackgroundCompat(normalDrawable);
        finished = false;
        progress = 0;
        if (showText) {
            setText(formatPercent(0));
        }
    }

    private String formatPercent(int percent) {
        return String.format(Locale.getDefault(), "%d%%", percent);
    }

    public interface OnFinishListener {

        void onFinish();

    }
}
