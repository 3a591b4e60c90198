/*
 * Converts dp and sp to pixels with the app's current display metrics, rounding to nearest: at
 * density 2.0, 10.3 dp gives (int)(20.6 + 0.5) = 21 px.
 */
package com.lanvifen.wisdom.teacher.utils;

import android.util.DisplayMetrics;

import com.lanvifen.wisdom.teacher.MyApplication;

public class DensityUtil {

    private static DisplayMetrics metrics() {
        return MyApplication.getInstance().getResources().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }
}
