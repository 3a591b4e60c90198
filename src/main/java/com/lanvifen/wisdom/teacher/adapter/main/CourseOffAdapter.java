/*
 * Shows downloaded offline courses as a sectioned list: header rows carry a download-time label
 * and item rows carry a course card with start and delete buttons. Button taps go to a
 * CourseActionListener with the row position and the course's id and package URL.
 * setSelectedCourse records which course is in progress. Binding compares each row against that
 * id, styles the row and writes the result onto the entity's started flag, which the next
 * setSelectedCourse call reads to find the row to refresh. Moving or deleting a course also drops
 * its header when it was the only course under it.
 */
package com.lanvifen.wisdom.teacher.adapter.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.entity.main.CourseAdapterSection;

import java.util.List;

public class CourseOffAdapter extends BaseSectionQuickAdapter<CourseAdapterSection, BaseViewHolder> {
    /**
     * Id of the course being taught, or -1 when none is; every item bind compares against it.
     */
    private long selectedCourseId = -1;
    private CourseActionListener actionListener;

    public CourseOffAdapter(int layoutResId, int sectionHeadResId) {
        super(layoutResId, sectionHeadResId, null);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, CourseAdapterSection item) {
        helper.setText(R.id.tv_download_time, item.header);
    }

    /**
     * True when index i sits directly under a header and is followed by another header or by the
     * end of the list. For [H, A, H, B, C], index 1 gives true and index 3 gives false.
     */
    private boolean isSingleInSection(int i) {
        return i > 0 && getData().get(i - 1).isHeader && (getData().size() <= i + 1 || getData().get(i + 1).isHeader);
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseAdapterSection item) {
        final int pos = helper.getAdapterPosition();
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) helper.itemView.getLayoutParams();
        // Every card gets the same fixed height on each bind, whatever the layout file sets.
        params.height = mContext.getResources().getDimensionPixelSize(R.dimen.dp_272);
        helper.itemView.setLayoutParams(params);
        helper.setImageResource(R.id.iv_course_logo, R.drawable.main_course_logo_offline);
        TextView tvLabel = helper.getView(R.id.tv_label);
        TextView tvStartLesson = helper.getView(R.id.tv_start_lesson);
        View vDivider = helper.getView(R.id.view_divider);
        TextView tvDelete = helper.getView(R.id.tv_delete);
        // The started flag is stored on the entity so that setSelectedCourse can later find the
        // previously started row, and so the start button can report it.
        if (item.t.getId() == selectedCourseId) {
            item.t.setIsStarted(true);
            tvLabel.setVisibility(View.VISIBLE);
            tvStartLesson.setText("继续授课");
            tvStartLesson.setSelected(true);
            tvDelete.setVisibility(View.GONE);
            vDivider.setVisibility(View.GONE);
        } else {
            item.t.setIsStarted(false);
            tvLabel.setVisibility(View.GONE);
            tvStartLesson.setText("授课");
            tvStartLesson.setSelected(false);
            tvDelete.setVisibility(View.VISIBLE);
            vDivider.setVisibility(View.VISIBLE);
        }
        TextView textView = helper.getView(R.id.tv_course_title);
        textView.setText(item.t.getName());
        TextView tvResourceUsed = helper.getView(R.id.tv_resource_used);
        if (item.t.getIsUsed() >= 1) {
            tvResourceUsed.setVisibility(View.VISIBLE);
        } else {
            tvResourceUsed.setVisibility(View.GONE);
        }
        TextView tvUnitInfo = helper.getView(R.id.tv_unit_info);
        tvUnitInfo.setVisibility(View.VISIBLE);
        tvUnitInfo.setText(item.t.getSectionInfo());
        TextView tvResourceNum = helper.getView(R.id.tv_resource_num);
        RelativeLayout.LayoutParams lpResourceNum = (RelativeLayout.LayoutParams) tvResourceNum.getLayoutParams();
        lpResourceNum.addRule(RelativeLayout.BELOW, R.id.tv_unit_info);
        lpResourceNum.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.dp_16);
        tvResourceNum.setLayoutParams(lpResourceNum);
        tvResourceNum.setText(String.format("%s个", item.t.getNumber()));
        helper.setText(R.id.tv_resource_size, item.t.getPkgSize());
        TextView tvUpdateTime = helper.getView(R.id.tv_update_time);
        TextView tvDownloadStart = helper.getView(R.id.tv_download_start);
        tvUpdateTime.setVisibility(View.INVISIBLE);
        tvDownloadStart.setVisibility(View.GONE);
        // pos is the position at bind time, while isStarted is read from the entity when the tap
        // happens.
        tvStartLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onStartCourse(pos, item.t.getId(), item.t.getPkgUrl(), item.t.isStarted());
                }
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDeleteCourse(pos, item.t.getId(), item.t.getPkgUrl());
                }
            }
        });
    }

    public void setActionListener(CourseActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setSelectedCourse(boolean isStarted, int id) {
        // Starting accepts any id; stopping clears the selection to -1 whatever id is passed.
        this.selectedCourseId = isStarted ? id : -1;
        List<CourseAdapterSection> data = getData();
        int indexStartId = -1;
        int indexLastStarted = -1;
        // When starting, the scan finds the row with the given id; when stopping, it finds the
        // last row still flagged as started by an earlier bind.
        for (int index = 0; index < data.size(); index++) {
            CourseAdapterSection section = data.get(index);
            if (!section.isHeader) {
                if (isStarted && section.t.getId() == id) {
                    indexStartId = index;
                } else if (!isStarted && section.t.isStarted()) {
                    indexLastStarted = index;
                }
            }
        }
        if (indexStartId >= 0) {
            CourseAdapterSection item = data.get(indexStartId);
            // A course alone in its section takes its header with it; the header sits at
            // indexStartId - 1, which still points at it after the item is removed.
            if (isSingleInSection(indexStartId)) {
                data.remove(indexStartId);
                data.remove(indexStartId - 1);
            } else {
                data.remove(indexStartId);
            }
            // The started course goes to index 0, above every header, and the whole list is
            // redrawn.
            data.add(0, item);
            notifyDataSetChanged();
        } else if (indexLastStarted >= 0) {
            // Only the old row is rebound, which resets its flag and its look to not-started.
            notifyItemChanged(indexLastStarted);
        }
    }

    public void removeItem(int pos) {
        if (pos >= 0 && pos < getData().size()) {
            // checked before removal, while the item's neighbours are still in place
            boolean singleInSection = isSingleInSection(pos);
            remove(pos);
            if (singleInSection) {
                remove(pos - 1);
            }
        }
    }

    public interface CourseActionListener {
        void onStartCourse(int pos, long courseId, String url, boolean isStarted);

        void onDeleteCourse(int pos, long courseId, String url);
    }
}
