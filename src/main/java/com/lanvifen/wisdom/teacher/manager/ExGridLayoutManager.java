/*
 * Lets the grid keep running when a layout pass hits an out-of-range index. Only
 * IndexOutOfBoundsException is caught; any other exception still propagates. The failed pass is
 * logged at error level and abandoned, and the grid keeps its previous layout until the next pass.
 */
package com.lanvifen.wisdom.teacher.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lanvifen.wisdom.teacher.utils.LogUtils;

/**
 * A GridLayoutManager that logs, instead of crashing on, the "inconsistency detected"
 * IndexOutOfBoundsException RecyclerView throws when the data changes under a running layout
 * (the responder grid adds and removes cards while its items animate).
 */
public class ExGridLayoutManager extends GridLayoutManager {

    public ExGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // A pass that throws partway may leave the children laid out incompletely until the
            // next layout request.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.logError("ExGridLayoutManager", "onLayoutChildren: " + e);
        }
    }
}
