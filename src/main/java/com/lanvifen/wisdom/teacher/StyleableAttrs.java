package com.lanvifen.wisdom.teacher;

/**
 * Attribute arrays of the custom views, read by index in obtainStyledAttributes. Each array lists
 * its attrs in the order the view reads them, which is also their declaration (and id) order in
 * values/attrs.xml, so the arrays stay sorted by id as obtainStyledAttributes requires.
 */
public final class StyleableAttrs {

    // 0 duration, 1 animation type, 2 gravity, 3 interval, 4 single line, 5 text color, 6 text size
    public static final int[] MarqueeViewStyle = {
            R.attr.mvAnimDuration, R.attr.mvDirection, R.attr.mvGravity, R.attr.mvInterval,
            R.attr.mvSingleLine, R.attr.mvTextColor, R.attr.mvTextSize
    };

    // 0 icon, 1 initially selected, 2 label
    public static final int[] TabMainContainer = {
            R.attr.mainTabIcon, R.attr.mainTabSelected, R.attr.mainTabText
    };

    // 0 start on creation, 1 interval per character (ms)
    public static final int[] AnimateTextView = {
            R.attr.atvStarted, R.attr.atvTime
    };

    // 0 layout size (size_large 0, size_small 1)
    public static final int[] ResponderItemView = {
            R.attr.responderSize
    };

    // 0 corner radius, 1 normal colour, 2 loading colour, 3 progress colour, 4 show text
    public static final int[] progressbutton = {
            R.attr.pbCornerRadius, R.attr.pbNormalColor, R.attr.pbLoadingColor,
            R.attr.pbProgressColor, R.attr.pbShowText
    };

    // 0 track colour, 1 background colour, 2 progress colour
    public static final int[] CircleProgressBar = {
            R.attr.cpbTrackColor, R.attr.cpbBackgroundColor, R.attr.cpbProgressColor
    };

    private StyleableAttrs() {
    }
}
