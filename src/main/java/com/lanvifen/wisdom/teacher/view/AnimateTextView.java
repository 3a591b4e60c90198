/*
 * Types a string into the view one character at a time, then starts over. A worker thread sleeps
 * `time` ms per tick and posts each step to the main thread, which appends the next character from
 * a snapshot of `text`. The `animationStarted` flag is shared by both threads: the loop runs only
 * while it is true, so it must be set (by XML or `setAnimationStart(true)`) before
 * `startAnimation()` is called. `stopAnimation()` clears the flag, so the loop ends after its
 * current sleep and the queued steps are dropped.
 */
package com.lanvifen.wisdom.teacher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.utils.LogUtils;

public class AnimateTextView extends AppCompatTextView {

    /**
     * Bound to the main looper so that posted steps may touch the view from the worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean animationStarted = false;
    private String text;
    /**
     * Delay in milliseconds between two typed characters.
     */
    private int time = 500;
    /**
     * Holds the characters shown so far; it is only changed inside runnables posted to the main
     * thread.
     */
    private StringBuffer textBuffer = new StringBuffer();
    private int index = 0;

    public AnimateTextView(Context context) {
        this(context, null);
    }

    public int getTime() {
        return time;
    }

    public void setAnimationStart(boolean animationStart) {
        animationStarted = animationStart;
    }

    public void setTextStr(String str) {
        // Only a later `startAnimation()` picks this up, because a running loop keeps the
        // characters it copied when it began.
        text = str;
        setText(str, BufferType.NORMAL);
    }

    public void setTime(int time) {
        this.time = time;
    }

    public AnimateTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimateTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AnimateTextView);
            animationStarted = ta.getBoolean(R.styleable.AnimateTextView_atvStarted, false);
            time = ta.getInteger(R.styleable.AnimateTextView_atvTime, 500);
            ta.recycle();
        }
        // Uses the text from the layout as the default string to animate.
        text = getText().toString();
        if (animationStarted) {
            startAnimation();
        }
    }

    public boolean isAnimationStarted() {
        return animationStarted;
    }

    // 在后台线程中按间隔逐字追加文本，显示完后从头开始
    private void animateText() {
        // Snapshot taken once per thread, so `setTextStr` does not change a run already in
        // progress.
        final char[] chars = text.toCharArray();
        final int length = text.length();
        while (isAnimationStarted()) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.logVerbose("LanConnDialog", "animationStart  。。。" + animationStarted);
                    if (animationStarted) {
                        // For "ab" the ticks show "a", then "ab". The third tick only resets the
                        // index and buffer, so "ab" stays on screen, and the fourth tick shows "a"
                        // again.
                        if (index < length) {
                            textBuffer.append(chars[index++]);
                            setText(textBuffer.toString());
                            return;
                        }
                        index = 0;
                        textBuffer.setLength(0);
                    }
                }
            });
        }
    }

    public void startAnimation() {
        // Each call starts a new thread, so calling it twice while running makes two loops post
        // steps that share the same buffer and index.
        new Thread(new Runnable() {
            @Override
            public void run() {
                animateText();
            }
        }).start();
    }

    public void stopAnimation(){
        animationStarted = false;
        clearAnimation();
        if(handler != null){
            // The buffer and index are reset so that the next start types from the first
            // character. Removing callbacks also drops steps the worker has already queued.
            textBuffer.setLength(0);
            index = 0;
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop before the view leaves the window so that no more steps are posted to it.
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
