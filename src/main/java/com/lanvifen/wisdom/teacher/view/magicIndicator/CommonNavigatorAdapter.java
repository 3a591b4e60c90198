/*
 * Read only inside CommonNavigator.setAdapter: getTitleView is called for indexes 0 to getCount()
 * - 1, then getIndicator is called once. Each result is cast to View, so it must be one.
 */
package com.lanvifen.wisdom.teacher.view.magicIndicator;

import android.content.Context;

import com.lanvifen.wisdom.teacher.view.magicIndicator.base.IPagerIndicator;
import com.lanvifen.wisdom.teacher.view.magicIndicator.base.IPagerTitleView;

/**
 * Supplies CommonNavigator with its tab titles (views that implement IPagerTitleView) and its
 * indicator (a view that implements IPagerIndicator, or null for none).
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
