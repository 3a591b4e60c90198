/*
 * Pages a fixed list of ready-made views in a ViewPager. Each page is added to the container when
 * instantiated and removed when destroyed, and the view itself serves as the page key. The list is
 * held by reference, so its size sets the count at each getCount call.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class SelectSchoolPagerAdapter extends PagerAdapter {

    private List<View> views;

    public SelectSchoolPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the view itself as the key.
        return view == object;
    }
}
