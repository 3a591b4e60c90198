package com.lanvifen.wisdom.teacher.view.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.lanvifen.wisdom.teacher.R;

/**
 * Footer of the course list: loading, failed (tap to retry) and no-more rows.
 */
public class CourseLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.layout_course_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
