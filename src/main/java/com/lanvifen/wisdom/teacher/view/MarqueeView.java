/*
 * Rotates through a list of notices, one `TextView` at a time, inside a `ViewFlipper` with in and
 * out animations. Attributes set the text style, flip interval, animation duration and direction.
 * `startNotices` posts `resetAndShow`, which trims the children to one, shows the first notice and
 * starts flipping. Each time an in-animation ends, `noticeIndex` advances and the next notice's
 * view is added. After the last notice the index returns to 0 and flipping stops, so one start
 * shows each notice once. At most three `TextView` children are kept and reused.
 */
package com.lanvifen.wisdom.teacher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AnimRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MarqueeView extends ViewFlipper {

    /**
     * Text style fields such as colour, size, gravity and single-line are applied only when a new
     * `TextView` is created in `obtainNoticeView`.
     */
    private List<? extends CharSequence> notices = new ArrayList<>(); // 公告
    private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;// 对齐方式
    private int animationType = 0; // 动画类型
    private boolean customDuration = false; // 自定义翻转时间
    private boolean customAnimation = false; // 自定义动画标识
    private int textColor = 0xFFFFFFFF; // 字体颜色
    private boolean singleLine = false; // 单行标识
    /**
     * Index of the notice being prepared. It is also stored as each view's tag, and `getPosition`
     * reads that tag back.
     */
    private int noticeIndex; // 当前消息在数组中的位置

    private int flipDuration = 1000; // 翻转时间
    /** 动画间隔 */
    private int flipInterval = 3000; // 翻转间隔
    /** 字体大小 */
    private int textSize = 14; // 字体大小
    /** 入场动画 */
    @AnimRes
    private int inAnimRes = R.anim.anim_bottom_in;
    /** 出场动画 */
    @AnimRes
    private int outAnimRes = R.anim.anim_top_out;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public List<? extends CharSequence> getNotices() {
        return notices;
    }

    public int getPosition() {
        // Unboxes the tag set in `obtainNoticeView`, so it gives the index of the notice the
        // current child was filled with.
        return (int) getCurrentView().getTag();
    }

    public void setNotices(List<? extends CharSequence> notices) {
        // Only stores the list; nothing on screen changes until a start method is called.
        this.notices = notices;
    }

    public void setTextColor(int textColor) {
        // Reused views keep their old colour; only views created after this call get the new one.
        this.textColor = textColor;
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    /**
     * 设置动画
     */
    private void applyAnimations(@AnimRes int inRes, @AnimRes int outRes) {

        // 进场动画
        Animation inAnim = AnimationUtils.loadAnimation(getContext(), inRes);
        // The XML duration overrides the resource's own duration only when `mvAnimDuration` was
        // given.
        if (customDuration)
            inAnim.setDuration(flipDuration);
        setInAnimation(inAnim);

        // 离场动画
        Animation outAnim = AnimationUtils.loadAnimation(getContext(), outRes);
        if (customDuration)
            outAnim.setDuration(flipDuration);
        setOutAnimation(outAnim);
    }

    /**
     * 重置和展现
     */
    private void resetAndShow(@AnimRes int inres, @AnimRes int outres) {
        clearAnimation();
        noticeIndex = 0;

        int childCount = getChildCount();
        // Removes every child except the last so that the previously shown view is reused instead
        // of discarded.
        for (int i = 0; i < childCount - 1; i++) {
            removeViewAt(0);
        }

        // Fills a view for the first notice, reusing the child at the next ring slot or creating a
        // new one.
        TextView tv = obtainNoticeView(notices.get(noticeIndex));

        // A reused view is detached first so that `addView` does not fail on a child that already
        // has a parent.
        if (tv.getParent() != null)
            removeView(tv);

        addView(tv);

        applyAnimations(inres, outres);
        showNext();
        startFlipping();

        if (getInAnimation() != null) {
            // The listener sits on the shared in-animation, so it fires after every flip, not only
            // the first.
            getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ++noticeIndex;
                    // With three notices, the ends of successive flips give indices 1 and 2, which
                    // each add a view. The third end reaches 3, which resets the index to 0 and
                    // stops flipping.
                    if (noticeIndex >= notices.size()) {
                        noticeIndex = 0;
                        stopFlipping();
                    } else {
                        TextView next = obtainNoticeView(notices.get(noticeIndex));
                        if (next.getParent() == null)
                            addView(next);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * 初始化属性
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // With null `attrs`, as from the one-argument constructor, every attribute falls back to
        // the defaults given here.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MarqueeViewStyle, defStyleAttr, 0);

        flipInterval = ta.getInteger(R.styleable.MarqueeViewStyle_mvInterval, flipInterval);
        if (ta.hasValue(R.styleable.MarqueeViewStyle_mvAnimDuration)) {
            customDuration = true;
            flipDuration = ta.getInteger(R.styleable.MarqueeViewStyle_mvAnimDuration, flipDuration);
        }
        singleLine = ta.getBoolean(R.styleable.MarqueeViewStyle_mvSingleLine, false);
        if (ta.hasValue(R.styleable.MarqueeViewStyle_mvTextSize)) {

            // The dimension arrives in pixels. Dividing by `scaledDensity` turns it into sp, the
            // unit `TextView.setTextSize(float)` expects. For example, 42 px at a density of 3.0
            // gives 14 sp.
            textSize = (int) ta.getDimension(R.styleable.MarqueeViewStyle_mvTextSize, textSize);
            // px转sp
            textSize = Math.round(textSize / getResources().getDisplayMetrics().scaledDensity);
        }
        textColor = ta.getColor(R.styleable.MarqueeViewStyle_mvTextColor, textColor);

        int gravityType = ta.getInt(R.styleable.MarqueeViewStyle_mvGravity, 0);
        // Any other gravity value keeps the default set in the field: left and vertically centred.
        switch (gravityType) {
            case 0: // left
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 1: // center
                gravity = Gravity.CENTER;
                break;
            case 2: // right
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
        }

        customAnimation = ta.hasValue(R.styleable.MarqueeViewStyle_mvDirection);

        animationType = ta.getInt(R.styleable.MarqueeViewStyle_mvDirection, animationType);

        // Direction values outside 0 to 3 leave the animation pair unchanged: bottom-in and
        // top-out, unless it was set earlier.
        if (customAnimation) {
            switch (animationType) {
                case 0: // 下进上出
                    inAnimRes = R.anim.anim_bottom_in;
                    outAnimRes = R.anim.anim_top_out;
                    break;
                case 1: // 上进下出
                    inAnimRes = R.anim.anim_top_in;
                    outAnimRes = R.anim.anim_bottom_out;
                    break;
                case 2: // 右进左出
                    inAnimRes = R.anim.anim_right_in;
                    outAnimRes = R.anim.anim_left_out;
                    break;
                case 3: // 左进右出
                    inAnimRes = R.anim.anim_left_in;
                    outAnimRes = R.anim.anim_right_out;
                    break;
            }
        } else {
            inAnimRes = R.anim.anim_bottom_in;
            outAnimRes = R.anim.anim_top_out;
        }

        ta.recycle();

        setFlipInterval(flipInterval);
    }

    public void startNotices(List<? extends CharSequence> notices) {
        startNoticesWithAnim(notices, inAnimRes, outAnimRes);
    }

    /**
     * 开始展现公告（显示和动画）
     */
    public void startNoticesWithAnim(List<? extends CharSequence> notices, @AnimRes final int inAnimResId, @AnimRes final int outAnimResId) {

        // When `StringUtils.isListEmpty` reports the list empty, the call returns without changing
        // anything, and the notices and flipping already in place stay as they are.
        if (StringUtils.isListEmpty(notices)) return;
        setNotices(notices);

        startNoticesDeferred(inAnimResId, outAnimResId);
    }

    private void startNoticesDeferred(@AnimRes final int inres, @AnimRes final int outres){
        // Posting defers the reset and start to the UI thread, after the current layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                resetAndShow(inres, outres);
            }
        });
    }

    /**
     * 根据公告数据创建一个TextView视图
     *
     * @return TextView
     */
    private TextView obtainNoticeView(CharSequence notice) {
        // Reuses the child one slot after the displayed one, in a ring of three. If that slot is
        // empty, a new `TextView` is styled from the current fields.
        TextView tv = (TextView) getChildAt((getDisplayedChild() + 1) % 3);
        if (null == tv) {
            tv = new TextView(getContext());
            tv.setGravity(gravity);
            tv.setTextColor(textColor);
            tv.setTextSize(textSize);
            tv.setSingleLine(singleLine);
        }

        tv.setText(notice);
        tv.setTag(noticeIndex);
        return tv;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
    }

    public interface OnItemClickListener {
    }
}
