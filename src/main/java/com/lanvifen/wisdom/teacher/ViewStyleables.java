package com.lanvifen.wisdom.teacher;

/**
 * Attribute arrays of the Kotlin views, read by index in obtainStyledAttributes. The attrs are in
 * the order the view reads them, which is their declaration (and id) order in values/attrs.xml.
 */
public final class ViewStyleables {

    // 0 arrow visible, 1 description, 2 divider visible, 3 title
    public static final int[] SettingItemContainer = {
            R.attr.sicArrowVisible, R.attr.sicDesc, R.attr.sicDividerVisible, R.attr.sicTitle
    };

    private ViewStyleables() {
    }
}
