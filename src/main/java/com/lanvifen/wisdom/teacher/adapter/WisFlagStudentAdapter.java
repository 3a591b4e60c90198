/*
 * Lists students under letter headers: header items show a title, and data items show avatar,
 * name, awarded flag count and an award button. Header rows are passed to FullSpanUtil from both
 * attach callbacks. Tapping award opens a FlagRatingPopup. While the student still has quota, a
 * chosen rating is passed with the row position to the FlagRatingListener and the popup closes
 * shortly after. Otherwise the popup only shows a limit notice. This adapter only reports ratings;
 * it changes no counts itself.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.greendao.entity.StudentEntity;
import com.lanvifen.wisdom.teacher.listener.OnRatingChangedListener;
import com.lanvifen.wisdom.teacher.utils.ImageLoader;
import com.lanvifen.wisdom.teacher.view.popup.FlagRatingPopup;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 学生界面的RecyclerView的adapter
 *
 */
public class WisFlagStudentAdapter extends BaseMultiItemQuickAdapter<StudentEntity, BaseViewHolder> {

    /**
     * Bound to the looper of the thread that builds the adapter and used only to delay dismissing
     * the popup.
     */
    private Handler handler = new Handler();
    private FlagRatingListener ratingListener;

    public WisFlagStudentAdapter(List<StudentEntity> data) {
        super(data);
        addItemType(StudentEntity.TYPE_HEADER, R.layout.item_wis_flag_stu_header);
        addItemType(StudentEntity.TYPE_DATA, R.layout.item_wis_flag_stu_data);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Passes the header type to FullSpanUtil so header rows are handled as full-span;
        // onViewAttachedToWindow does the same for each holder.
        com.oushangfeng.pinnedsectionitemdecoration.utils.FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, StudentEntity.TYPE_HEADER);
    }

    public void setRatingListener(FlagRatingListener l) {
        ratingListener = l;
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        com.oushangfeng.pinnedsectionitemdecoration.utils.FullSpanUtil.onViewAttachedToWindow(holder, this, StudentEntity.TYPE_HEADER);
    }

    @Override
    protected void convert(BaseViewHolder holder, StudentEntity item) {
        // Captured at bind time and used by the click handler below, so the reported position is
        // the one the row had when bound.
        final int position = holder.getLayoutPosition();
        switch (holder.getItemViewType()) {
            case StudentEntity.TYPE_HEADER:
                holder.setText(R.id.tv_alpha, item.getHeadName());
                break;
            case StudentEntity.TYPE_DATA:
                SimpleDraweeView imageView = holder.getView(R.id.iv_icon);
                TextView nameView = holder.getView(R.id.tv_name);
                TextView offlineView = holder.getView(R.id.tv_offline);
                TextView flagsView = holder.getView(R.id.tv_flags);
                final TextView awardView = holder.getView(R.id.tv_award);
                // Any status other than TYPE_ONLINE disables the row's views and shows the offline
                // label. Both branches set every view because rows are reused.
                if (item.getOnline() == StudentEntity.TYPE_ONLINE) {
                    imageView.setEnabled(true);
                    nameView.setEnabled(true);
                    flagsView.setEnabled(true);
                    awardView.setEnabled(true);
                    offlineView.setVisibility(View.GONE);
                } else {
                    imageView.setEnabled(false);
                    nameView.setEnabled(false);
                    flagsView.setEnabled(false);
                    awardView.setEnabled(false);
                    offlineView.setVisibility(View.VISIBLE);
                }
                ImageLoader.loadImage(imageView, item.getAvator(), false);
                nameView.setText(item.getUsername());
                int awarded = item.getAwarded();
                // Remaining quota: for maxAward 8 and awarded 5 it is 3, and zero or less means
                // the limit is reached.
                final int remaining = item.getMaxAward() - awarded;
                flagsView.setText(String.valueOf(awarded));
                awardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(mContext, "wis_2_12");
                        final FlagRatingPopup popup = new FlagRatingPopup(mContext);
                        popup.setOutsideTouchable(true);
                        popup.setFocusable(true);
                        if (remaining > 0) {
                            // Caps the stars at five: a remaining count of 3 shows 3 stars, and 7
                            // shows 5.
                            popup.setStarCount(remaining >= 5 ? 5 : remaining);
                            popup.setListener(new OnRatingChangedListener() {
                                @Override
                                public void onRatingChanged(RatingBar ratingBar, int rating) {
                                    if (ratingListener != null) {
                                        ratingListener.onRate(position, rating);
                                    }
                                    // The listener is told first, then dismissal is posted 100 ms
                                    // later.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popup.dismiss();
                                        }
                                    }, 100);
                                }
                            });
                        } else {
                            // No rating listener is set in this branch, so the popup can only show
                            // the limit message.
                            popup.showNotice(mContext.getResources().getString(R.string.wis_flag_reach_limit));
                        }
                        // Shown in both branches, anchored to the tapped award button.
                        popup.showOnView(v);
                    }
                });
                break;
        }

    }

    /**
     * Replaces all items, headers included, through the library's replaceData.
     */
    public void setData(List<StudentEntity> entities) {
        this.replaceData(entities);
    }

    /**
     * position is the layout position counting header rows, and rate is the number of stars
     * chosen.
     */
    public interface FlagRatingListener {
        void onRate(int position, int rate);
    }
}
