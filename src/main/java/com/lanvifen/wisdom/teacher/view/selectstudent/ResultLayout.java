/*
 * Lays out up to two rows of StudentItemView cards for chosen students and opens a rating popup
 * when a card's award area is clicked. setStudents stores a copy of the list and the card count
 * and sets needsLayout. The next onMeasure rebuilds the cards, binds each to its student and sizes
 * this view to fit. The following onLayout places the cards, starts their show animations and
 * clears the flag. Cards report clicks through onViewClick, and chosen ratings go to the
 * OnPositionChangeListener with the card's position.
 */
package com.lanvifen.wisdom.teacher.view.selectstudent;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.entity.StudentInfoEntity;
import com.lanvifen.wisdom.teacher.listener.OnPositionChangeListener;
import com.lanvifen.wisdom.teacher.listener.OnRatingChangedListener;
import com.lanvifen.wisdom.teacher.listener.OnViewClickListener;
import com.lanvifen.wisdom.teacher.view.popup.FlagRatingPopup;

import java.util.ArrayList;
import java.util.List;

public class ResultLayout extends FrameLayout implements OnViewClickListener {
    /**
     * Copy of the students passed to setStudents; card i shows entry i.
     */
    private List<StudentInfoEntity> studentList;
    private float contentWidth, contentHeight;
    private float horizontalSpacing;
    private float verticalSpacing;
    private OnPositionChangeListener awardClickListener;
    private FlagRatingPopup awardPopupWindow;
    private Handler handler = new Handler();
    /**
     * Number of cards to build, which may differ from studentList's size. needsLayout stays true
     * from setStudents until the next onLayout.
     */
    private int itemCount;
    private boolean needsLayout = false;

    public ResultLayout(Context context) {
        this(context, null);
    }

    public ResultLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResultLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        studentList = new ArrayList<>();
        verticalSpacing = getResources().getDimension(R.dimen.dp_34);
    }

    public FlagRatingPopup getAwardPopupWindow() {
        return awardPopupWindow;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        StudentItemView itemView;
        // Every child must be a StudentItemView; each one's onDetachedFromWindow is called
        // directly before all children are removed.
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            itemView = (StudentItemView) getChildAt(i);
            if (itemView != null) {
                itemView.onDetachedFromWindow();
            }
        }
        removeAllViews();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cards are placed by their margins and animated only once after each setStudents; later
        // passes keep the positions from super.onLayout.
        if (!needsLayout) return;
        needsLayout = false;
        int size = getChildCount();
        StudentItemView itemView;
        FrameLayout.LayoutParams param;
        for (int i = 0; i < size; i++) {
            itemView = (StudentItemView) getChildAt(i);
            param = (FrameLayout.LayoutParams) itemView.getLayoutParams();
            itemView.layout(param.leftMargin,
                    param.topMargin,
                    param.leftMargin + itemView.getMeasuredWidth(),
                    param.topMargin + itemView.getMeasuredHeight());

            itemView.startShowAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!needsLayout) return;
        // A parent may measure more than once before the layout: the items of an earlier pass go.
        removeAllViewsInLayout();
        contentHeight = 0f;
        contentWidth = 0f;
        for (int i = 0; i < itemCount; i++) {
            StudentItemView itemView;
            // More than two cards use the false flag and 140 dp spacing; one or two cards use the
            // true flag and 120 dp spacing.
            if (itemCount > 2) {
                itemView = new StudentItemView(getContext(), false, i, this);
                horizontalSpacing = getResources().getDimension(R.dimen.dp_140);
            } else {
                itemView = new StudentItemView(getContext(), true, i, this);
                horizontalSpacing = getResources().getDimension(R.dimen.dp_120);
            }
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(param);
            addView(itemView);
            measureChild(itemView, widthMeasureSpec, heightMeasureSpec);

            // Cards 0 to 3 form the first row at leftMargin i × (width + spacing). Every card from
            // index 4 goes to the second row, one card height plus 34 dp down. For six cards of
            // width w and height h with 140 dp spacing, card 5 sits at (w + 140 dp, h + 34 dp).
            if (i < 4) {
                param.leftMargin = (int) Math.ceil(i * itemView.getMeasuredWidth() + i * horizontalSpacing);
            }
            if (i > 3) {
                int index = i - 4;
                param.leftMargin = (int) Math.ceil(index * itemView.getMeasuredWidth() + index * horizontalSpacing);

                param.topMargin = (int) Math.ceil(itemView.getMeasuredHeight() + verticalSpacing);
            }
            itemView.setLayoutParams(param);

            // Width sums only the first row, so four or more cards give 4w plus 3 spacings. Height
            // is h after card 0, plus h + 34 dp once card 4 exists.
            if (i < 4) {
                contentWidth += itemView.getMeasuredWidth();
                if (i != 0) {
                    contentWidth += horizontalSpacing;
                } else {
                    contentHeight += itemView.getMeasuredHeight();
                }
            }
            if (i == 4) {
                contentHeight += itemView.getMeasuredHeight() + verticalSpacing;
            }
            bindStudent(itemView, i);
        }
        // With itemCount zero no card is added, and the view measures 0 × 0.
        setMeasuredDimension((int) Math.ceil(contentWidth), (int) Math.ceil(contentHeight));
    }

    public void setOnAwardClickListener(OnPositionChangeListener listener) {
        this.awardClickListener = listener;
    }

    /**
     * 显示奖励评分弹框
     *
     * @param anchor 锚点View
     */
    private void showAwardPopup(final View anchor, final int position) {
        // The popup is created once, but its listener is replaced on every call so that it reports
        // this call's position.
        if (awardPopupWindow == null) {
            awardPopupWindow = new FlagRatingPopup(getContext());
        }
        awardPopupWindow.setListener(new OnRatingChangedListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, int rating) {
                if (awardClickListener != null && position > -1) {
                    awardClickListener.onPositionChanged(awardPopupWindow, position, rating);
                }
                // After reporting, the popup closes 100 ms later through the handler created with
                // this view.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        awardPopupWindow.dismissPopup();
                    }
                }, 100);
            }
        });

        StudentInfoEntity student = studentList.get(position);
        // Stars left are maxaward minus awarded, capped at 5. Max 8 with 5 awarded gives 3 stars;
        // with none left the notice shows instead of the rating bar.
        int maxStar = student.getMaxaward() - student.getAwarded();
        awardPopupWindow.setStarCount(maxStar < 5 ? maxStar : 5);
        if (maxStar == 0) {
            awardPopupWindow.showNotice(null);
        } else {
            awardPopupWindow.showRating();
        }
        awardPopupWindow.showOnView(anchor);
    }

    public void setStudents(List<StudentInfoEntity> students, int numbers) {
        // numbers may exceed the list size; the extra cards show the lost state in bindStudent.
        // With numbers zero, no layout is requested.
        itemCount = numbers;
        needsLayout = true;
        if (studentList.size() > 0) {
            studentList.clear();
        }
        if (getChildCount() > 0) {
            removeAllViews();
        }
        studentList.addAll(students);
        if (numbers > 0) {
            requestLayout();
        }
    }

    public void clearStudents() {
        // Cards are only told to play their hide animation and stay as children. The emptied list
        // makes onViewClick ignore their clicks.
        itemCount = 0;
        int size = getChildCount();
        StudentItemView child;
        for (int i = 0; i < size; i++) {
            child = (StudentItemView) getChildAt(i);
            child.startHideAnimation();
        }
        if (studentList != null && studentList.size() > 0) {
            studentList.clear();
        }
    }


    private void bindStudent(StudentItemView itemView, int position) {
        if (position >= studentList.size()) {
            itemView.showLostState();
            return;
        }
        StudentInfoEntity model = studentList.get(position);
        // A null or empty entry leaves the card as it was constructed.
        if (model != null && !model.isEmpty()) {
            itemView.setStudentInfo(model);
        }
    }

    /**
     * Each card calls this through OnViewClickListener with its own position.
     */
    @Override
    public void onViewClick(View view, int position) {
        int id = view.getId();
        // Items still fading out after clearStudents have no student any more.
        if (id == R.id.fl_award && position < studentList.size()) {
            showAwardPopup(view, position);
        }
    }
}
