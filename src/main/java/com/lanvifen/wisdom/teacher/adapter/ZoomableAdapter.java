/*
 * Serves a fixed list of ready-made views as ViewPager pages. Each page is the view at its index;
 * it is added to the container when instantiated and removed when destroyed, so a view can be
 * shown again after removal.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ZoomableAdapter extends PagerAdapter {

    private List<View> views;

    public ZoomableAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object o) {
        container.removeView((View) o);
    }
}
