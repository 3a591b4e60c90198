/* Stand-in for BaseRecyclerViewAdapterHelper 2.9 (com.github.CymChad), which is not served here:
 * a RecyclerView.OnItemTouchListener that watches taps on the rows of a BaseQuickAdapter and
 * reports a tap on a child registered with BaseViewHolder.addOnClickListener as a child click,
 * any other tap on a data row as an item click. Positions are data indexes (header excluded).
 * It never takes the touch away from the rows' own views. */
package com.chad.library.adapter.base.listener;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Only single taps are reported here: the library's SimpleClickListener also reports long presses
 * through onItemLongClick and onItemChildLongClick and sets the pressed state of the touched row,
 * which this stub never does.
 */
public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;

    public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetectorCompat(rv.getContext(), new TapListener());
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!(recyclerView.getAdapter() instanceof BaseQuickAdapter)) {
                return false;
            }
            View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (row == null) {
                return false;
            }
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(row);
            int adapterPosition = holder.getAdapterPosition();
            if (!(holder instanceof BaseViewHolder) || adapterPosition == RecyclerView.NO_POSITION
                    || isFixedRow(holder.getItemViewType())) {
                return false;
            }
            BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
            int position = adapterPosition - adapter.getHeaderLayoutCount();
            BaseViewHolder baseHolder = (BaseViewHolder) holder;
            for (int childId : baseHolder.getChildClickViewIds()) {
                View child = baseHolder.getView(childId);
                if (child != null && child.isShown() && child.isEnabled() && isTouchInView(child, e)) {
                    onItemChildClick(adapter, child, position);
                    return true;
                }
            }
            onItemClick(adapter, row, position);
            return true;
        }
    }

    private boolean isFixedRow(int viewType) {
        return viewType == BaseQuickAdapter.HEADER_VIEW || viewType == BaseQuickAdapter.FOOTER_VIEW
                || viewType == BaseQuickAdapter.EMPTY_VIEW || viewType == BaseQuickAdapter.LOADING_VIEW;
    }

    private boolean isTouchInView(View view, MotionEvent e) {
        int[] viewLocation = new int[2];
        int[] listLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        recyclerView.getLocationOnScreen(listLocation);
        float x = listLocation[0] + e.getX();
        float y = listLocation[1] + e.getY();
        return x >= viewLocation[0] && x < viewLocation[0] + view.getWidth()
                && y >= viewLocation[1] && y < viewLocation[1] + view.getHeight();
    }
}
