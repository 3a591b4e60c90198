/*
 * Lays out eight responder seats and reveals them step by step; the step runs from 1 to 8 and is
 * also how many seats setStudentList fills. advanceStep and retreatStep each move one step by
 * animating to the constraint set cloned for that step, then report the step to the change
 * listener. Arriving students fill the seats in order, showRemaining marks the rest vacant, and
 * resetItems clears them for a new round. The completed flag keeps onComplete to one report per
 * round. A click on a seat's award area opens a shared rating popup, whose result goes to the
 * award listener with the seat index.
 */
package com.lanvifen.wisdom.teacher.view.responder;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.entity.StudentInfoEntity;
import com.lanvifen.wisdom.teacher.listener.OnPositionChangeListener;
import com.lanvifen.wisdom.teacher.listener.OnRatingChangedListener;
import com.lanvifen.wisdom.teacher.listener.OnViewClickListener;
import com.lanvifen.wisdom.teacher.view.popup.FlagRatingPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 描 述：抢答view布局填充,及其他一些变量初始化
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class ResponderView extends ConstraintLayout implements OnViewClickListener {

    /**
     * Used only to dismiss the popup 100 ms after a rating.
     */
    private Handler handler = new Handler();

    private int step = 1; //当前执行的步骤， 1-8 1是初始状态

    private ConstraintLayout contentLayout;
    /**
     * Seats in order item1 to item8; bindItemPositions gives index i the position i.
     */
    private ResponderItemView[] itemViews = new ResponderItemView[8];

    //帧布局处理
    private ConstraintSet initialSet;
    /**
     * Each stepN set is cloned from layoutN and applied on reaching step N; initialSet holds the
     * state for step 1.
     */
    private ConstraintSet step2Set;
    private ConstraintSet step3Set;
    private ConstraintSet step4Set;
    private ConstraintSet step5Set;
    private ConstraintSet step6Set;
    private ConstraintSet step7Set;
    private ConstraintSet step8Set;

    private Transition forwardTransition;
    private Transition backwardTransition;

    private OnPositionChangeListener awardClickListener;
    private ChangeListener changeListener;

    private FlagRatingPopup awardPopupWindow;

    /**
     * Students received this round, in arrival order, where index i belongs to seat i; cleared by
     * resetItems.
     */
    private List<StudentInfoEntity> studentList = new ArrayList<>();
    /**
     * Posts the delayed re-apply for step 3 and the switch back to large seats; its pending
     * callbacks are removed on detach.
     */
    private Handler delayHandler = new Handler();
    private Runnable stepRunnable;
    private Runnable switchLargeRunnable;

    /**
     * Set once the round is reported complete or the remaining seats are marked vacant; resetItems
     * clears it.
     */
    private boolean completed = false;

    public FlagRatingPopup getAwardPopupWindow() {
        return awardPopupWindow;
    }

    public ResponderView(Context context) {
        super(context);
        initView();
    }

    public ResponderItemView[] getItemViews() {
        return itemViews;
    }

    /**
     * Detaches and removes each seat, drops the seat array and the student list, and removes
     * pending callbacks. Afterwards itemViews, studentList and delayHandler are null, so the view
     * cannot be reattached and reused.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (ResponderItemView itemView : itemViews) {
            itemView.onDetachedFromWindow();
            removeView(itemView);
        }
        removeAllViews();
        itemViews = null;
        studentList.clear();
        studentList = null;
        if (stepRunnable != null) {
            delayHandler.removeCallbacks(stepRunnable);
            stepRunnable = null;
        }
        if (switchLargeRunnable != null) {
            delayHandler.removeCallbacks(switchLargeRunnable);
            switchLargeRunnable = null;
        }
        delayHandler = null;
    }

    public void setOnAwardClickListener(OnPositionChangeListener awardClickListener) {
        this.awardClickListener = awardClickListener;
    }

    public ResponderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setOnChanged(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Input is ignored if it is null or empty, or if the visible seats are already filled. Seats
     * that showRemaining marked vacant still take the students the stop reply brings. Students
     * beyond the current step stay in the list but are not shown.
     */
    public void setStudentList(List<StudentInfoEntity> studentList) {
        if (studentList == null ||
                studentList.size() == 0 ||
                this.studentList.size() >= step) {
            return;
        }
        // Example: at step 3 with one student held, a list of four gives start 1 and a total of 5.
        // That makes end 3, so seats at indices 1 and 2 get setInfo.
        int start = this.studentList.size();
        this.studentList.addAll(studentList);
        int end = this.studentList.size() > step ? step : this.studentList.size();
        for (int i = start; i < end; i++) {
            ResponderItemView itemView = itemViews[i];
            // Stops at the first hidden seat, which also skips the completion check below.
            if (itemView.getVisibility() != VISIBLE) {
                return;
            }
            itemView.setInfo(this.studentList.get(i));
        }

        // completed is set only when a change listener exists. A round that showRemaining already
        // completed is not reported again.
        if (changeListener != null && end == step && !completed) {
            completed = true;
            //已加载完成
            changeListener.onComplete();
        }
    }

    /**
     * onStep gets the step after every advance or retreat call, even when the step did not change
     * at either end.
     */
    public interface ChangeListener {
        void onStep(int step);

        void onComplete();
    }

    private void notifyStep() {
        if (changeListener != null) {
            changeListener.onStep(step);
        }
    }

    /**
     * Inflates layout1, collects the eight seats, and gives each its index and this view as click
     * listener. It also clones all eight constraint sets up front, so each step only has to apply
     * one.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout1, this, true);
        contentLayout = findViewById(R.id.contentPanel);
        itemViews[0] = findViewById(R.id.item1);
        itemViews[1] = findViewById(R.id.item2);
        itemViews[2] = findViewById(R.id.item3);
        itemViews[3] = findViewById(R.id.item4);
        itemViews[4] = findViewById(R.id.item5);
        itemViews[5] = findViewById(R.id.item6);
        itemViews[6] = findViewById(R.id.item7);
        itemViews[7] = findViewById(R.id.item8);
        bindItemPositions();

        forwardTransition = new AutoTransition();
        backwardTransition = new AutoTransition();

        initialSet = new ConstraintSet();
        step2Set = new ConstraintSet();
        step3Set = new ConstraintSet();
        step4Set = new ConstraintSet();
        step5Set = new ConstraintSet();
        step6Set = new ConstraintSet();
        step7Set = new ConstraintSet();
        step8Set = new ConstraintSet();

        // Cloned from the live inflated layout rather than a resource, capturing the state before
        // any step is applied.
        initialSet.clone(contentLayout);
        step2Set.clone(getContext(), R.layout.layout2);
        step3Set.clone(getContext(), R.layout.layout3);
        step4Set.clone(getContext(), R.layout.layout4);
        step5Set.clone(getContext(), R.layout.layout5);
        step6Set.clone(getContext(), R.layout.layout6);
        step7Set.clone(getContext(), R.layout.layout7);
        step8Set.clone(getContext(), R.layout.layout8);
    }

    private void bindItemPositions() {
        for (int i = 0; i < itemViews.length; i++) {
            itemViews[i].setPosition(i);
            itemViews[i].setOnItemClickListener(this);
        }
    }

    /**
     * Moves up one step, from 1 through 7; at 8 nothing changes. Each case begins a delayed
     * transition before applying the set, so the move is animated.
     */
    private void stepForward() {
        switch (step) {
            case 1:
                step = 2;
                TransitionManager.beginDelayedTransition(contentLayout, forwardTransition);
                step2Set.applyTo(contentLayout);
                break;
            // Seats 1 and 2 shrink before the step 3 set is applied. The same set is applied again
            // 10 ms later in a new transition, if the step is still 3.
            case 2:
                itemViews[0].switchToSmall();
                itemViews[1].switchToSmall();
                step = 3;
                TransitionManager.beginDelayedTransition(contentLayout, forwardTransition);
                step3Set.applyTo(contentLayout);
                // The runnable is built once and reused on every later step to 3.
                if (stepRunnable == null) {
                    stepRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (step != 3) {
                                return;
                            }
                            TransitionManager.beginDelayedTransition(contentLayout, forwardTransition);
                            step3Set.applyTo(contentLayout);
                        }
                    };
                }
                delayHandler.postDelayed(stepRunnable, 10);
                break;
            case 3:
                step = 4;
                TransitionManager.beginDelayedTransition(contentLayout, forwardTransition);
                step4Set.applyTo(contentLayout);
                break;
            case 4:
                step = 5;
                TransitionManager.beginDelayedTransition(contentLayout, forwardTransition);
                step5Set.applyTo(contentLayout);
                break;
            case 5:
                step = 6;
                TransitionManager.beginDelayedTransition(contentLayout, forwardTransition);
                step6Set.applyTo(contentLayout);
                break;
            case 6:
                step = 7;
                TransitionManager.beginDelayedTransition(contentLayout, forwardTransition);
                step7Set.applyTo(contentLayout);
                break;
            case 7:
                step = 8;
                TransitionManager.beginDelayedTransition(contentLayout, forwardTransition);
                step8Set.applyTo(contentLayout);
                break;
            default:
                break;
        }
    }

    /**
     * Moves down one step, from 8 through 2; at 1 nothing changes. Going from 3 to 2 also makes
     * seats 1 and 2 large again.
     */
    private void stepBackward() {
        switch (step) {
            case 2:
                step = 1;
                TransitionManager.beginDelayedTransition(contentLayout, backwardTransition);
                initialSet.applyTo(contentLayout);
                break;
            case 3:
                step = 2;
                TransitionManager.beginDelayedTransition(contentLayout, backwardTransition);
                step2Set.applyTo(contentLayout);
                if (switchLargeRunnable == null) {
                    switchLargeRunnable = new Runnable() {
                        @Override
                        public void run() {
                            itemViews[0].switchToLarge();
                            itemViews[1].switchToLarge();
                        }
                    };
                }
                // Posted with no delay, so the seats switch after this call returns and after the
                // step 2 transition has begun.
                delayHandler.postDelayed(switchLargeRunnable, 0);
                break;
            case 4:
                step = 3;
                TransitionManager.beginDelayedTransition(contentLayout, backwardTransition);
                step3Set.applyTo(contentLayout);
                break;
            case 5:
                step = 4;
                TransitionManager.beginDelayedTransition(contentLayout, backwardTransition);
                step4Set.applyTo(contentLayout);
                break;
            case 6:
                step = 5;
                TransitionManager.beginDelayedTransition(contentLayout, backwardTransition);
                step5Set.applyTo(contentLayout);
                break;
            case 7:
                step = 6;
                TransitionManager.beginDelayedTransition(contentLayout, backwardTransition);
                step6Set.applyTo(contentLayout);
                break;
            case 8:
                step = 7;
                TransitionManager.beginDelayedTransition(contentLayout, backwardTransition);
                step7Set.applyTo(contentLayout);
                break;
            default:
                break;
        }
    }

    /**
     * Notifies even at step 8, where 8 is reported again.
     */
    public void advanceStep() {
        stepForward();
        notifyStep();
    }

    /**
     * Starts a new round by clearing the flag and the held students. It then clears seats from the
     * first one until it meets a hidden seat.
     */
    public void resetItems() {
        completed = false;
        studentList.clear();
        for (int i = 0; i < itemViews.length; i++) {
            ResponderItemView itemView = itemViews[i];
            if (itemView.getVisibility() != VISIBLE) {
                break;
            }
            itemView.clearItem();
        }
    }

    /**
     * Runs once per round. Starting at the first index without a student, capped at 8, seats are
     * marked vacant until a hidden seat is reached; with 2 students held, that begins at index 2.
     */
    public void showRemaining() {
        if (completed) {
            return;
        }
        completed = true;
        int start = studentList.size() > 8 ? 8 : studentList.size();
        for (int i = start; i < itemViews.length; i++) {
            ResponderItemView itemView = itemViews[i];
            if (itemView.getVisibility() != VISIBLE) {
                break;
            }
            itemView.showEmpty();
        }
    }

    /**
     * Unlike the other loops, this one checks every seat instead of stopping at the first hidden
     * one.
     */
    public void playQueryAnimations() {
        for (int i = 0; i < itemViews.length; i++) {
            ResponderItemView itemView = itemViews[i];
            if (itemView.getVisibility() == VISIBLE) {
                itemView.startQueryAnimation();
            }
        }
    }

    public void retreatStep() {
        stepBackward();
        notifyStep();
    }

    @Override
    public void onViewClick(View v, int position) {
        // Seats pass their award area as v, so only that id opens the popup.
        if (v.getId() == R.id.fl_award) {
            showAwardPopup(v, position);
        }
    }

    /**
     * The popup is created once and reused, but its listener is replaced on each call, so a rating
     * goes to the seat just clicked.
     */
    private void showAwardPopup(View v, final int position) {
        if (awardPopupWindow == null) {
            awardPopupWindow = new FlagRatingPopup(getContext());
        }
        awardPopupWindow.setListener(new OnRatingChangedListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, int rating) {
                // Reports only with a listener and a non-negative seat; the popup closes 100 ms
                // after any rating either way.
                if (awardClickListener != null && position > -1) {
                    awardClickListener.onPositionChanged(awardPopupWindow, position, rating);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        awardPopupWindow.dismiss();
                    }
                }, 100);
            }
        });

        // Needs a student held at this seat index. leftFlags is the remaining award, shown as at
        // most 5 stars: max 8 with 5 awarded gives 3 stars, and max 10 with 2 awarded gives 8,
        // capped to 5. With none left, a notice replaces the rating.
        StudentInfoEntity student = studentList.get(position);
        int leftFlags = student.getMaxaward() - student.getAwarded();
        awardPopupWindow.setStarCount(leftFlags < 5 ? leftFlags : 5);
        if (leftFlags == 0) {
            //已达到满分
            awardPopupWindow.showNotice(null);
        } else {
            awardPopupWindow.showRating();
        }
        awardPopupWindow.showOnView(v);
    }
}
