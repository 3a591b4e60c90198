/*
 * CommonNavigator calls one of these on every title each time the selection is applied.
 */
package com.lanvifen.wisdom.teacher.view.magicIndicator.base;

/**
 * A tab title of CommonNavigator: told when its page becomes current and when it stops being so.
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
