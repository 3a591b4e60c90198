/*
 * Switches text colour on the selection callbacks from CommonNavigator; index and totalCount are
 * ignored.
 */
package com.lanvifen.wisdom.teacher.view.magicIndicator;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.view.magicIndicator.base.IPagerTitleView;

/**
 * A text tab title: the layout's text colour while deselected, the app's primary colour while
 * selected.
 */
public class SimplePagerTitleView extends AppCompatTextView implements IPagerTitleView {
    private final int normalColor;
    private final int selectedColor;

    public SimplePagerTitleView(Context context) {
        this(context, null);
    }

    public SimplePagerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once here, so the deselected colour is whatever the XML or default style gave,
        // and a later setTextColor is overwritten on the next onDeselected.
        normalColor = getCurrentTextColor();
        selectedColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }
}
