/*
 * Maps the adapter library's load-more footer onto layout_custom_load_more. It supplies one layout
 * plus the id of the child shown for each state: loading, failed or ended.
 */
package com.lanvifen.wisdom.teacher.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.lanvifen.wisdom.teacher.R;

/**
 * The list's load-more row: loading, failed (tap to retry) and no more.
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.layout_custom_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.ll_load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.tv_load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.tv_load_more_end;
    }
}
