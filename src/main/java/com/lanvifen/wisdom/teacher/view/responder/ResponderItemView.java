/*
 * Shows one seat of the responder board: a number badge, a name, a head image, an award area with
 * a flag count, and a query icon that can swing. The responderSize attribute picks which layout is
 * inflated, and switchToLarge and switchToSmall later animate between the two layouts' constraints
 * and swap the images and text size that depend on the size. setPosition gives the seat its index
 * and placeholder name, setInfo fills it with a student, showEmpty marks it vacant and clearItem
 * returns it to the placeholder. These share lazily built animators, whose self-removing end
 * listeners swap the content once a fade or shrink finishes. Clicks on the award area are
 * forwarded to the registered listener together with the seat index.
 */
package com.lanvifen.wisdom.teacher.view.responder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.entity.StudentInfoEntity;
import com.lanvifen.wisdom.teacher.listener.OnViewClickListener;
import com.lanvifen.wisdom.teacher.utils.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 描 述：抢答item属性绑定设置
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class ResponderItemView extends RelativeLayout {

    /**
     * Read from the first styleable attribute: 0 inflates the large layout, any other value
     * (default 1) the small one. switchToLarge and switchToSmall set it to the size shown.
     * Several image and size choices below branch on it.
     */
    private int layoutSize;
    //序号轮廓，名称，头像
    private ImageView numberView;
    private TextView nameView;
    private SimpleDraweeView headView;
    private FrameLayout noBodyLayout;
    private ImageView queryView;
    //奖励轮廓
    private FrameLayout awardLayout;
    //奖励星标数量
    private TextView flagsView;

    /**
     * Filled on first use by getNumberRes: indices 0 to 7 hold the small badges for seats 1 to 8,
     * and indices 8 and 9 hold the large badges for seats 1 and 2.
     */
    private int[] numberResources = null;
    /**
     * Placeholder name built in setPosition; clearItem puts it back into nameView.
     */
    private String positionText;
    /**
     * Seat index, -1 until setPosition runs; it is passed to the click listener and picks the
     * badge image.
     */
    private int position = -1;

    /**
     * Each transition is created on the first switch in its direction and reused after that.
     */
    private AutoTransition largeTransition;
    private AutoTransition smallTransition;

    /**
     * Inner ConstraintLayout found by id; the two sets are cloned from the large and small layouts
     * and applied to it when the size switches.
     */
    private ConstraintLayout contentLayout;
    private ConstraintSet largeConstraints;
    private ConstraintSet smallConstraints;

    /**
     * Receives award-area clicks; while it is null, clicks do nothing.
     */
    private OnViewClickListener itemClickListener = null;
    /**
     * Built once by startQueryAnimation and reused on every later start.
     */
    private SwingAnimation queryAnimation;

    /**
     * Every animator below is created on first use, then cancelled and dropped when the view
     * detaches.
     */
    private ValueAnimator nameAnimator;
    private ValueAnimator fadeOutAnimator;
    private ValueAnimator fadeInAnimator;
    private ValueAnimator headHideAnimator;

    /**
     * Delegates so both constructors share initView; with null attrs, layoutSize falls back to 1,
     * the small layout.
     */
    public ResponderItemView(Context context) {
        this(context, null);
    }

    /**
     * Fades the name and the vacant backdrop out over 200 ms. It then sets the new text, restores
     * full alpha, shows the head, and plays a 300 ms pulse that scales the name and head from 1 to
     * 1.2 and back to 1.
     */
    private void animateName(final String text) {
        ensureFadeOutAnimator();
        if (nameAnimator == null) {
            nameAnimator = ValueAnimator.ofFloat(1f, 1.2f, 1f);
            nameAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = (float) animation.getAnimatedValue();
                    nameView.setScaleX(v);
                    nameView.setScaleY(v);
                    headView.setScaleX(v);
                    headView.setScaleY(v);
                }
            });
            nameAnimator.setInterpolator(new LinearInterpolator());
            nameAnimator.setDuration(300);
        }
        // A listener is added on every call, and when the fade ends it removes all listeners from
        // the shared fade-out animator.
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                nameView.setText(text);
                // The fade left alpha at 0 and the pulse changes only scale, so alpha is reset
                // here.
                if (nameView.getAlpha() != 1) {
                    nameView.setAlpha(1f);
                }
                if (headView.getVisibility() != View.VISIBLE) {
                    headView.setVisibility(View.VISIBLE);
                }
                // A pulse that is already running is left alone rather than restarted.
                if (nameAnimator != null && !nameAnimator.isStarted()) {
                    nameAnimator.start();
                }
                animation.removeAllListeners();
            }
        });
        fadeOutAnimator.start();
    }

    /**
     * Stops the swing and cancels any running animator, nulling each one so a later call rebuilds
     * it. Then it removes all child views.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopQueryAnimation();
        if (nameAnimator != null) {
            if (nameAnimator.isStarted() || nameAnimator.isRunning()) {
                nameAnimator.cancel();
            }
            nameAnimator = null;
        }
        if (fadeOutAnimator != null) {
            if (fadeOutAnimator.isStarted() || fadeOutAnimator.isRunning()) {
                fadeOutAnimator.cancel();
            }
            fadeOutAnimator = null;
        }
        if (headHideAnimator != null) {
            if (headHideAnimator.isStarted() || headHideAnimator.isRunning()) {
                headHideAnimator.cancel();
            }
            headHideAnimator = null;
        }
        if (fadeInAnimator != null) {
            if (fadeInAnimator.isStarted() || fadeInAnimator.isRunning()) {
                fadeInAnimator.cancel();
            }
            fadeInAnimator = null;
        }
        removeAllViews();
    }

    public void setFlag(int flags) {
        flagsView.setText(String.valueOf(flags));
    }

    public void setImgUrl(String url) {
        // Requests a square image at 1.5 times the head's measured width; for example, a measured
        // width of 120 px asks for 180 × 180. Before the first measure pass the width is 0.
        int width = headView.getMeasuredWidth() * 3 / 2;
        ImageLoader.loadImageSized(headView, url, width, width, true);
    }

    /**
     * Stops the swing first, then animates in the student's name and loads the avatar. It also
     * shows the award area, the flag count and the number badge, which clearItem hid.
     */
    public void setInfo(StudentInfoEntity info) {
        stopQueryAnimation();
        animateName(info.getName());
        setImgUrl(info.getAvator());
        awardLayout.setVisibility(VISIBLE);
        flagsView.setVisibility(VISIBLE);
        flagsView.setText(String.valueOf(info.getAwarded()));
        numberView.setVisibility(VISIBLE);
    }

    public void setOnItemClickListener(OnViewClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The label is a fixed prefix plus the one-based seat, so position 0 gives the prefix followed
     * by 1. In the large layout the badge index is offset by 8, so position 1 maps to index 9, the
     * second large badge.
     */
    public void setPosition(int position) {
        this.position = position;
        positionText = "席位" + (position + 1);
        nameView.setText(positionText);
        numberView.setImageResource(getNumberRes(layoutSize == 0 ? position + 8 : position));
    }

    public ResponderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Reads the size attribute (0 for large, default 1 for small) and recycles the TypedArray. It
     * then inflates the matching layout into this view; the same child ids are looked up whichever
     * layout was inflated.
     */
    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ResponderItemView);
        layoutSize = typedArray.getInt(R.styleable.ResponderItemView_responderSize, 1);
        typedArray.recycle();
        if (layoutSize == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_responder_item_large, this, true);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.view_responder_item_small, this, true);
        }
        contentLayout = findViewById(R.id.contentPanel);
        numberView = findViewById(R.id.iv_num);
        nameView = findViewById(R.id.tv_name);
        headView = findViewById(R.id.iv_head);
        noBodyLayout = findViewById(R.id.fl_no_body);
        queryView = findViewById(R.id.iv_query);
        awardLayout = findViewById(R.id.fl_award);
        flagsView = findViewById(R.id.tv_flags);
        bindAwardClick();
    }

    /**
     * Passes the clicked award view and this seat's index; the receiver decides by the view id.
     */
    private void bindAwardClick() {
        awardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onViewClick(v, position);
                }
            }
        });
    }

    /**
     * Builds, once, a 200 ms linear fade from 1 to 0 on the name and the vacant backdrop.
     * animateName and showEmpty each attach their own end listener before starting it.
     */
    private void ensureFadeOutAnimator() {
        if (fadeOutAnimator == null) {
            fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
            fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = (float) animation.getAnimatedValue();
                    nameView.setAlpha(v);
                    noBodyLayout.setAlpha(v);
                }
            });
            fadeOutAnimator.setInterpolator(new LinearInterpolator());
            fadeOutAnimator.setDuration(200);
        }
    }

    /**
     * Marks the seat vacant. It fades the name and backdrop out, then sets the vacant text, the
     * disabled backdrop and the disabled query icon for the current size, and fades both back in
     * over 300 ms.
     */
    public void showEmpty() {
        stopQueryAnimation();
        ensureFadeOutAnimator();
        if (fadeInAnimator == null) {
            fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
            fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = (float) animation.getAnimatedValue();
                    nameView.setAlpha(v);
                    noBodyLayout.setAlpha(v);
                }
            });
            fadeInAnimator.setInterpolator(new LinearInterpolator());
            fadeInAnimator.setDuration(300);
        }
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //设置名字 背景 查询图标
                nameView.setText("\u7a7a\u7f3a");
                noBodyLayout.setBackgroundResource(R.drawable.bg_responder_head_unable);
                queryView.setImageResource(layoutSize == 0 ? R.drawable.responder_query_unable_large : R.drawable.responder_query_unable_small);
                // A fade-in still running from an earlier call is not restarted.
                if (fadeInAnimator != null && !fadeInAnimator.isStarted()) {
                    fadeInAnimator.start();
                }
                fadeOutAnimator.removeAllListeners();
            }
        });
        fadeOutAnimator.start();
    }

    /**
     * Small to Large
     */
    public void switchToLarge() {
        // The set is cloned from the large layout resource on the first call only.
        if (largeConstraints == null) {
            largeConstraints = new ConstraintSet();
            largeConstraints.clone(getContext(), R.layout.view_responder_item_large);
            largeTransition = new AutoTransition();
        }
        // This must come before applyTo so the constraint change is captured and animated.
        TransitionManager.beginDelayedTransition(contentLayout, largeTransition);
        largeConstraints.applyTo(contentLayout);
        // From here on, the badge, the query icon and the other size-dependent choices use the
        // large resources.
        layoutSize = 0;
        // The badge image is swapped only while the badge is shown.
        if (numberView.getVisibility() == VISIBLE) {
            numberView.setImageResource(getNumberRes(position + 8));
        }
        queryView.setImageResource(R.drawable.responder_query_large);
        // getDimension already returns pixels, so the size is set in px units.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_23));
    }

    /**
     * Large to small
     */
    public void switchToSmall() {
        // Mirrors switchToLarge: layoutSize becomes 1, the badge goes back to the small image at
        // index position, and the name uses the sp_20 dimension.
        if (smallConstraints == null) {
            smallConstraints = new ConstraintSet();
            smallTransition = new AutoTransition();
            smallConstraints.clone(getContext(), R.layout.view_responder_item_small);
        }
        TransitionManager.beginDelayedTransition(contentLayout, smallTransition);
        smallConstraints.applyTo(contentLayout);
        layoutSize = 1;
        if (numberView.getVisibility() == VISIBLE) {
            numberView.setImageResource(getNumberRes(position));
        }
        queryView.setImageResource(R.drawable.responder_query_small);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_20));
    }

    public void startQueryAnimation() {
        if (queryAnimation == null) {
            // One cycle goes from 0 to 10 degrees, through -10 and back to 0 over 1200 ms. It
            // pivots at half the icon's width and at the parent's full height.
            queryAnimation = new SwingAnimation(0f, 10f, -10f, SwingAnimation.RELATIVE_TO_SELF, 0.5f, SwingAnimation.RELATIVE_TO_PARENT, 1f);
            queryAnimation.setInterpolator(new LinearInterpolator());
            queryAnimation.setDuration(1200);
            // The swing runs until stopQueryAnimation. With fillAfter
            // false the icon returns to upright when stopped.
            queryAnimation.setRepeatCount(Animation.INFINITE);
            queryAnimation.setFillAfter(false);
        }
        queryView.startAnimation(queryAnimation);
    }

    /**
     * Does nothing when no animation is attached; otherwise it cancels the animation and detaches
     * it from the icon.
     */
    public void stopQueryAnimation() {
        Animation animation = queryView.getAnimation();
        if (animation != null) {
            animation.cancel();
            queryView.clearAnimation();
        }
    }

    /**
     * Returns the seat to its placeholder state. The head shrinks from 1 to 0 over 300 ms; at the
     * end its image is cleared, the head and badge are hidden, the backdrop is made opaque, and
     * the placeholder text, normal backdrop and normal query icon for the current size come back.
     */
    public void clearItem() {
        if (headHideAnimator == null) {
            headHideAnimator = ValueAnimator.ofFloat(1f, 0f);
            headHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // A head that is already hidden keeps its scale.
                    if (headView.getVisibility() == VISIBLE) {
                        float v = (float) animation.getAnimatedValue();
                        headView.setScaleX(v);
                        headView.setScaleY(v);
                    }
                }
            });
            headHideAnimator.setInterpolator(new LinearInterpolator());
            headHideAnimator.setDuration(300);
        }
        headHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The head stays at scale 0 here; the pulse in animateName ends at scale 1, which
                // restores it when a student arrives.
                headView.setImageURI(Uri.EMPTY);
                headView.setVisibility(INVISIBLE);
                numberView.setVisibility(INVISIBLE);
                noBodyLayout.setAlpha(1f);
                //设置名字 背景 查询图标
                nameView.setText(positionText);
                noBodyLayout.setBackgroundResource(R.drawable.bg_responder_head_normal);
                queryView.setImageResource(layoutSize == 0 ? R.drawable.responder_query_large : R.drawable.responder_query_small);
                animation.removeAllListeners();
            }
        });
        headHideAnimator.start();
        // The award area and flag count hide at once, without waiting for the shrink.
        awardLayout.setVisibility(INVISIBLE);
        flagsView.setVisibility(GONE);
    }

    /**
     * Builds the table on the first call and indexes it directly, so indices run 0 to 9. For
     * example, small seat 3 is position 2 and index 2, while large seat 2 is position 1 and index
     * 9.
     */
    private int getNumberRes(int position) {
        if (numberResources == null) {
            numberResources = new int[10];
            numberResources[0] = R.drawable.responder_num_1;
            numberResources[1] = R.drawable.responder_num_2;
            numberResources[2] = R.drawable.responder_num_3;
            numberResources[3] = R.drawable.responder_num_4;
            numberResources[4] = R.drawable.responder_num_5;
            numberResources[5] = R.drawable.responder_num_6;
            numberResources[6] = R.drawable.responder_num_7;
            numberResources[7] = R.drawable.responder_num_8;
            numberResources[8] = R.drawable.responder_num_1_large;
            numberResources[9] = R.drawable.responder_num_2_large;
        }
        return numberResources[position];
    }

}
