/*
 * Works like ExGridLayoutManager for linear lists. Only IndexOutOfBoundsException from a layout
 * pass is caught; it is logged at debug level with its message alone, and the pass is dropped. The
 * two constructors pass straight to LinearLayoutManager: a vertical list by default, or any
 * orientation and direction.
 */
package com.lanvifen.wisdom.teacher.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lanvifen.wisdom.teacher.utils.LogUtils;

/**
 * A LinearLayoutManager that survives a layout pass over data changed without notifying the
 * adapter (RecyclerView's "Inconsistency detected"): the pass is dropped instead of crashing.
 */
public class ExLinearLayoutManger extends LinearLayoutManager {

    public ExLinearLayoutManger(Context context) {
        super(context);
    }

    public ExLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only the exception message is logged, with no stack trace.
            LogUtils.logDebug("ExLinearLayoutManger", "onLayoutChildren: " + e.getMessage());
        }
    }
}
