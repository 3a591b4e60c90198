/*
 * Popup shown below an anchor, holding either a star rating bar or a notice text, with a pointer
 * background that flips side when the popup would run off the screen's left edge. setStarCount
 * trims the bar's width to the number of stars, showRating and showNotice switch which child is
 * visible, and showOnView measures and places the popup. Changes the user makes on the bar reach
 * OnRatingChangedListener as whole numbers. dismiss resets the bar to zero so the next showing
 * starts empty.
 */
package com.lanvifen.wisdom.teacher.view.popup;

import android.content.Context;
import android.support.annotation.IntRange;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.listener.OnRatingChangedListener;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.view.base.BasePopup;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class FlagRatingPopup extends BasePopup<FlagRatingPopup> {
    private MaterialRatingBar ratingBar;
    private View flagContainer;

    private OnRatingChangedListener listener;
    private View anchorView;
    private TextView noticeView;
    private Context context;

    public FlagRatingPopup(Context context) {
        this.context = context;
        setContext(context);
        apply();
    }

    /**
     * 设置可选择的最大星星个数，取值范围为[1,5]
     */
    public FlagRatingPopup setStarCount(@IntRange(from = 1, to = 5) int numberOfStars) {
        ratingBar.setNumStars(numberOfStars);
        setRatingWidth(numberOfStars);
        return this;
    }

    /**
     * 根据星星数量动态改变 ratingBar 的宽度
     */
    private void setRatingWidth(int numberOfStars) {
        ViewGroup.LayoutParams layoutParams = ratingBar.getLayoutParams();
        // Width scales with the star count out of a five-star full width; with a full width of 500
        // px, three stars give 300 px.
        layoutParams.width = (int) (context.getResources().getDimension(R.dimen.dp_261) * numberOfStars / 5);
        ratingBar.setLayoutParams(layoutParams);
    }

    @Override
    public void dismiss() {
        try {
            // This reset does not reach the listener, because changes made in code arrive with
            // fromUser false.
            ratingBar.setRating(0);
            super.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.layout_popup_award);
    }

    /**
     * 显示 ratingBar
     */
    public FlagRatingPopup showRating() {
        // The hidden view is made INVISIBLE rather than GONE, so both views keep their space and
        // the popup size stays the same in either mode.
        noticeView.setVisibility(View.INVISIBLE);
        ratingBar.setVisibility(View.VISIBLE);
        return this;
    }

    public void setListener(OnRatingChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initViews(View view, FlagRatingPopup popup) {
        flagContainer = view.findViewById(R.id.fl_award);
        noticeView = view.findViewById(R.id.tv_notice);
        ratingBar = findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (listener != null && fromUser) {
                // Partial ratings round up, so 2.5 stars is reported as 3.
                listener.onRatingChanged(ratingBar, (int) Math.ceil(rating));
            }
        });
    }

    /**
     * 相对view，显示到view的下方
     */
    public void showOnView(View anchorView) {
        this.anchorView = anchorView;
        // 测量弹出框宽高
        measureContent();
        float popupWidth = getWidth();
        // view的宽高
        float targetWidth = anchorView.getMeasuredWidth();
        float targetHeight = anchorView.getMeasuredHeight();
        // 默认弹出框中的三角形图片的宽
        float arrowWidth = context.getResources().getDimension(R.dimen.dp_23);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // 展示Rating Popup，Y坐标相差一个anchorView的高度
        int yPos = (int) (location[1] + targetHeight);
        float halfTargetWidth = targetWidth / 2.0f;
        // By default the popup's right edge ends arrowWidth past the anchor's centre. With
        // anchor x=500, width 100, popup 300 and arrowWidth 23, xPos is 273.
        int xPos = Math.round(location[0] - popupWidth + halfTargetWidth + arrowWidth);

        flagContainer.setBackgroundResource(R.drawable.bg_pop_award);
        // If that would start off the left edge, the popup flips to begin arrowWidth left of the
        // anchor centre and uses the mirrored background.
        if (xPos < 0) {
            xPos = Math.round(location[0] + halfTargetWidth - arrowWidth);
            flagContainer.setBackgroundResource(R.drawable.bg_pop_award_right);
        }
        showAtLocation(anchorView, 0, xPos, yPos);
    }

    public FlagRatingPopup showNotice(String notice) {
        noticeView.setVisibility(View.VISIBLE);
        ratingBar.setVisibility(View.INVISIBLE);
        if (StringUtils.isNotEmpty(notice)) {
            noticeView.setText(notice);
        } else {
            // An empty or missing notice falls back to the default limit message.
            noticeView.setText(context.getResources().getString(R.string.wis_flag_reach_limit));
        }
        return this;
    }
}
