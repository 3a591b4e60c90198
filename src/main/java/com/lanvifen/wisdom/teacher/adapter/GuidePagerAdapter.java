/*
 * Pager adapter over a fixed list of image views. Each page object is the list's view itself: it
 * is added to the container when shown, removed when destroyed, and matched by identity.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
    private List<ImageView> pageViews;

    public GuidePagerAdapter(List<ImageView> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Views are reused and never recreated, so a view must have left its parent through
        // destroyItem before the pager asks for its position again.
        View view = pageViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
