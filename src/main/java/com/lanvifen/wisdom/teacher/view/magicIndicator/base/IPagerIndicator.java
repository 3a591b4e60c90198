/*
 * The first three methods mirror ViewPager.OnPageChangeListener and are forwarded unchanged by
 * CommonNavigator. onTitleBoundsChanged gets a list that the navigator clears and refills after
 * each layout.
 */
package com.lanvifen.wisdom.teacher.view.magicIndicator.base;

import android.graphics.Rect;

import java.util.List;

/**
 * The mark under the tab titles of CommonNavigator. It follows the pager's scrolling over the
 * titles' bounds (in the navigator's coordinates), which the navigator passes after each layout.
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onTitleBoundsChanged(List<Rect> titleBounds);
}
