/*
 * Builds a view tree of a scroll view, a content frame, the row of titles, and the indicator
 * stacked over that row. setAdapter fills the row and attaches the indicator. Each layout of the
 * row then collects the titles' bounds, hands them to the indicator and scrolls to the current
 * title. MagicIndicator forwards page events here. The saved scroll state decides whether the row
 * follows the drag in onPageScrolled or jumps in onPageSelected.
 */
package com.lanvifen.wisdom.teacher.view.magicIndicator;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lanvifen.wisdom.teacher.view.magicIndicator.base.IPagerIndicator;
import com.lanvifen.wisdom.teacher.view.magicIndicator.base.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrollable row of tab titles with an indicator drawn over it, both from a
 * CommonNavigatorAdapter. Titles share the width when they fit, otherwise the row scrolls so the
 * current title sits at the scroll pivot (a fraction of the width).
 */
public class CommonNavigator extends FrameLayout {
    private final HorizontalScrollView scrollView;
    private final FrameLayout content;
    private final LinearLayout titleContainer;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    /**
     * Each title's box in titleContainer's coordinates. These equal content's coordinates because
     * the container fills content from its origin, and the indicator, also filling content, uses
     * the same ones.
     */
    private final List<Rect> titleBounds = new ArrayList<>();
    /**
     * A value of 0.5 keeps the current title centred, and 0 puts it at the left edge.
     */
    private float scrollPivotX = 0.5f;
    private int currentIndex;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        // With fillViewport, content is stretched to the scroll view's width when narrower, and
        // the titles' weight of 1 shares out the spare space.
        scrollView.setFillViewport(true);
        content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleContainer.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                collectTitleBounds();
            }
        });
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        // Old titles and the old indicator are removed first, so calling setAdapter again does not
        // stack views.
        titleContainer.removeAllViews();
        if (indicator != null) {
            content.removeView((View) indicator);
            indicator = null;
        }
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        for (int i = 0; i < adapter.getCount(); i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            titleContainer.addView((View) title,
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        indicator = adapter.getIndicator(context);
        if (indicator != null) {
            content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // This keeps currentIndex in range when a new adapter has fewer titles.
        if (currentIndex >= adapter.getCount()) {
            currentIndex = 0;
        }
        // Colours are set now, but bounds and scrolling wait for the layout listener.
        selectTitles();
    }

    private void collectTitleBounds() {
        titleBounds.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View title = titleContainer.getChildAt(i);
            titleBounds.add(new Rect(title.getLeft(), title.getTop(), title.getRight(), title.getBottom()));
        }
        if (indicator != null) {
            indicator.onTitleBoundsChanged(titleBounds);
        }
        // The bounds are known only now, so the current title is brought into view here too.
        scrollToTitle(currentIndex, 0f);
    }

    /**
     * Scrolls so the point between the title at index and the next, positionOffset of the way,
     * sits at the scroll pivot.
     */
    private void scrollToTitle(int index, float positionOffset) {
        // Before the first layout the bounds list is empty or the width is 0, so nothing is
        // scrolled.
        if (index < 0 || index >= titleBounds.size() || scrollView.getWidth() == 0) {
            return;
        }
        Rect current = titleBounds.get(index);
        Rect next = index + 1 < titleBounds.size() ? titleBounds.get(index + 1) : current;
        float center = current.exactCenterX() + (next.exactCenterX() - current.exactCenterX()) * positionOffset;
        // Example: title centres 50 and 150 with offset 0.4 give a centre of 90. With width 200
        // and pivot 0.5 that is scrollTo(-10), which the scroll view clamps to 0.
        scrollView.scrollTo((int) (center - scrollView.getWidth() * scrollPivotX), 0);
    }

    private void selectTitles() {
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(i);
            if (i == currentIndex) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        // While the pager is idle, onPageSelected does the scrolling instead.
        if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
            scrollToTitle(position, positionOffset);
        }
    }

    public void onPageSelected(int position) {
        currentIndex = position;
        selectTitles();
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
        // During a drag or settle the row already follows onPageScrolled. Only an idle selection,
        // such as the first one from ViewPagerHelper.bind, scrolls directly.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            scrollToTitle(position, 0f);
        }
    }

    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }
}
