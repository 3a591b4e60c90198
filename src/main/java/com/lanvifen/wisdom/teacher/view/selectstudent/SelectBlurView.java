/*
 * Plays a looping random-pick animation in which eleven blurred head images fade in and out in
 * groups. startSelecting gives each view a random distinct image and starts a chain of four
 * ValueAnimators. Each phase end starts the next while selecting is true, and the fourth decides
 * whether to loop again. The OnSelectionFinishedListener is notified only after at least two full
 * cycles and once setAvailableData(true) has been called, either at the end of a cycle or at once
 * if two cycles have already run. stopSelecting and cancelAnimators end the chain by clearing
 * selecting before cancelling.
 */
package com.lanvifen.wisdom.teacher.view.selectstudent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 直接改变image ，刷新imageview
 */
public class SelectBlurView extends RelativeLayout {
    private TextView numberText;
    private FrameLayout selectingView;
    /**
     * The four phases of one cycle; animators holds the same objects so that cancelAnimators can
     * stop them together.
     */
    private ValueAnimator firstAnimator, secondAnimator, thirdAnimator, fourthAnimator;
    private OnSelectionFinishedListener finishListener;

    /**
     * Every phase runs from 0 to 1 over 400 ms after a 600 ms delay, except the very first phase
     * of a selection, which starts at once. A first cycle therefore takes 400 + 3 × (600 + 400) =
     * 3400 ms.
     */
    private long animationDuration = 400;
    private long startDelay = 600;
    private ValueAnimator[] animators = new ValueAnimator[4];//动画资源
    /**
     * shuffleImages draws indices 0 to 19 from this pool and needs at least 11 distinct entries to
     * finish.
     */
    private int[] headDrawables = new int[]{
            R.drawable.select_head_1,
            R.drawable.select_head_2,
            R.drawable.select_head_3,
            R.drawable.select_head_4,
            R.drawable.select_head_5,
            R.drawable.select_head_6,
            R.drawable.select_head_7,
            R.drawable.select_head_8,
            R.drawable.select_head_9,
            R.drawable.select_head_10,
            R.drawable.select_head_11,
            R.drawable.select_head_12,
            R.drawable.select_head_13,
            R.drawable.select_head_14,
            R.drawable.select_head_15,
            R.drawable.select_head_16,
            R.drawable.select_head_17,
            R.drawable.select_head_18,
            R.drawable.select_head_19,
            R.drawable.select_head_20
    };
    /**
     * Filled in initViews in layout order; the animators address these views by index in fixed
     * groups.
     */
    private FrescoBlurView[] blurViews = new FrescoBlurView[11];
    /**
     * completedCycles counts the cycles finished since startSelecting, hasAvailableData is set
     * through setAvailableData, and selecting gates every chained start.
     */
    private int completedCycles = 0;
    private boolean hasAvailableData = false;
    private boolean selecting = false;

    public SelectBlurView(Context context) {
        this(context, null);
    }

    public SelectBlurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectBlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Picks 11 distinct images by retrying: a random index is drawn, and if that drawable was
     * already chosen, i steps back so the slot is drawn again. Each blur view then gets its image.
     */
    private int[] shuffleImages() {
        int[] selectedDrawables = new int[11];
        for (int i = 0; i < 11; i++) {
            int index = (int) (Math.random() * 20);
            selectedDrawables[i] = headDrawables[index];
            for (int j = 0; j < i; j++) {
                if (selectedDrawables[j] == selectedDrawables[i]) {
                    i--;
                    break;
                }
            }
        }
        for (int i = 0; i < 11; i++) {
            blurViews[i].setImagePath(selectedDrawables[i]);
        }
        return selectedDrawables;
    }


    private ValueAnimator getValueAnimator() {
        ValueAnimator animator = ValueAnimator.ofObject(new RoundingFloatEvaluator(), 0f, 1f);
        animator.setDuration(animationDuration);
        animator.setStartDelay(startDelay);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimators(true);
    }

    public void setAvailableData(boolean hasAvailableData) {
        this.hasAvailableData = hasAvailableData;
        // If data arrives after at least two full cycles, selection stops and finishes at once.
        // Otherwise the end of fourthAnimator checks again. finishListener must be set before this.
        if (completedCycles > 1 && hasAvailableData) {
            stopSelecting();
            finishListener.onSelectionFinished();
        }
    }

    public class RoundingFloatEvaluator implements TypeEvaluator<Float> {
        /**
         * Formats with a dot separator whatever the device locale, so that Float.valueOf can parse
         * the text back.
         */
        DecimalFormat decimalFormat = new DecimalFormat(".0", DecimalFormatSymbols.getInstance(Locale.US));//保留一位小数

        @Override
        public Float evaluate(float fraction, Float startValue, Float endValue) {
            float result = startValue + (fraction * (endValue - startValue));
            return Float.valueOf(decimalFormat.format(result));//使用字符格式化方法进行转换
        }
    }

    public void setNumber(int totalNumber) {
        numberText.setText("随机抽取" + totalNumber + "名学生");
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Inflates into this view and keeps the eleven FrescoBlurView slots found by id.
        LayoutInflater.from(getContext()).inflate(R.layout.view_select_blur, this, true);
        numberText = findViewById(R.id.tv_text);
        selectingView = findViewById(R.id.selecting_view);
        blurViews[0] = findViewById(R.id.image1);
        blurViews[1] = findViewById(R.id.image2);
        blurViews[2] = findViewById(R.id.image3);
        blurViews[3] = findViewById(R.id.image4);
        blurViews[4] = findViewById(R.id.image5);
        blurViews[5] = findViewById(R.id.image6);
        blurViews[6] = findViewById(R.id.image7);
        blurViews[7] = findViewById(R.id.image8);
        blurViews[8] = findViewById(R.id.image9);
        blurViews[9] = findViewById(R.id.image10);
        blurViews[10] = findViewById(R.id.image11);
    }

    private void initAnimators() {
        firstAnimator = getValueAnimator();
        // Only the first start of a selection skips the delay; the fourth phase's end handler sets
        // it back to startDelay after restarting this phase.
        firstAnimator.setStartDelay(0);// 0 2 3 显示
        animators[0] = firstAnimator;
        firstAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                blurViews[0].setImageAlpha(alpha);
                blurViews[2].setImageAlpha(alpha);
                blurViews[3].setImageAlpha(alpha);
            }
        });
        firstAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Each phase starts the next one when it ends, forming one cycle: 0 2 3, then 1 5
                // 6 8, then 4 7 9 10, then all hidden. A cancelled phase starts none.
                if (selecting) secondAnimator.start();
            }
        });

        secondAnimator = getValueAnimator();
        animators[1] = secondAnimator;
        // 0 2 3 消失 ---  1 5 6 8 显示
        secondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();

                // 上一个消失 --- 下一个出现
                blurViews[0].setImageAlpha(1f - alpha);
                blurViews[2].setImageAlpha(1f - alpha);
                blurViews[3].setImageAlpha(1f - alpha);

                blurViews[1].setImageAlpha(alpha);
                blurViews[5].setImageAlpha(alpha);
                blurViews[6].setImageAlpha(alpha);
                blurViews[8].setImageAlpha(alpha);
            }
        });
        secondAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (selecting) thirdAnimator.start();
            }
        });

        thirdAnimator = getValueAnimator();
        animators[2] = thirdAnimator;
        // 1 5 6 8 消失-- 4 7 9 10 显示
        thirdAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                blurViews[1].setImageAlpha(1f - alpha);
                blurViews[5].setImageAlpha(1f - alpha);
                blurViews[6].setImageAlpha(1f - alpha);
                blurViews[8].setImageAlpha(1f - alpha);

                blurViews[4].setImageAlpha(alpha);
                blurViews[7].setImageAlpha(alpha);
                blurViews[9].setImageAlpha(alpha);
                blurViews[10].setImageAlpha(alpha);
            }
        });
        thirdAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (selecting) fourthAnimator.start();
            }
        });

        fourthAnimator = getValueAnimator();
        animators[3] = fourthAnimator;
        // 4 7 9 10 消失
        fourthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();

                blurViews[4].setImageAlpha(1f - alpha);
                blurViews[7].setImageAlpha(1f - alpha);
                blurViews[9].setImageAlpha(1f - alpha);
                blurViews[10].setImageAlpha(1f - alpha);
            }
        });
        fourthAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A cancel still fires onAnimationEnd, so a cleared selecting flag stops the chain
                // here.
                if (!selecting) return;

                completedCycles++;
                // Finishes only after the second or a later cycle with data available. Resetting
                // completedCycles keeps a later setAvailableData call from finishing again.
                // Without data, the cycle restarts from phase one.
                if (completedCycles > 1 && hasAvailableData) {
                    finishListener.onSelectionFinished();
                    completedCycles = 0;
                } else {
                    firstAnimator.start();
                    firstAnimator.setStartDelay(startDelay);
                }
            }
        });
    }

    public void startSelecting() {
        // New images are drawn before every run, while the animators are built once and reused.
        shuffleImages();
        if (firstAnimator == null) {
            initAnimators();
        }

        // State is reset before the first start because every end handler reads selecting and the
        // cycle counter.
        completedCycles = 0;
        hasAvailableData = false;
        selecting = true;
        firstAnimator.start();
    }

    public void stopSelecting() {
        cancelAnimators(false);
    }

    public void cancelAnimators(boolean isTotalClear) {
        // selecting is cleared before cancelling because cancel also fires onAnimationEnd, and the
        // handlers would otherwise start the next phase.
        selecting = false;
        for (ValueAnimator animator : animators) {
            if (animator != null) {
                if (animator.isStarted() || animator.isRunning()) {
                    animator.cancel();
                }
                // A total clear also drops every end and update listener; stopSelecting keeps them
                // for another run.
                if (isTotalClear) {
                    animator.removeAllListeners();
                    animator.removeAllUpdateListeners();
                }
            }
        }
    }

    public void setOnSelectionFinishedListener(OnSelectionFinishedListener listener) {
        finishListener = listener;
    }

    public interface OnSelectionFinishedListener {
        void onSelectionFinished();
    }
}
