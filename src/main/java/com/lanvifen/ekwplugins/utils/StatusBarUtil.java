/*
 * Colours the status bar and switches its icons between dark and light on the activity's window.
 * setStatusBarColorLightMode sets the colour and then turns on dark icons through
 * StatusBarLightMode. The type that StatusBarLightMode returns must be passed back to
 * StatusBarDarkMode to undo the change. isDarkColor helps a caller choose which mode suits a
 * background colour.
 */
package com.lanvifen.ekwplugins.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色与状态栏文字（图标）深浅
 */
public class StatusBarUtil {

    /**
     * 不支持设置状态栏文字深浅
     */
    public static final int TYPE_NONE = 0;
    /**
     * Android 6.0 及以上，SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
     */
    public static final int TYPE_ANDROID_M = 3;

    /**
     * 设置状态栏颜色，并使用深色文字（亮色模式）
     */
    public static void setStatusBarColorLightMode(Activity activity, int color) {
        // Below Lollipop the window has no status bar colour, so the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // A translucent status bar would ignore setStatusBarColor, and the window must draw
            // the system bar background for the colour to show.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            StatusBarLightMode(activity);
        }
    }

    /**
     * 按亮度判断颜色深浅
     *
     * @param rgb {red, green, blue}，各 0-255
     */
    public static boolean isDarkColor(int[] rgb) {
        if (rgb == null || rgb.length < 3) {
            return false;
        }
        // Weighted brightness. For example, pure red {255, 0, 0} gives 0.299 * 255 = 76.2, which
        // is under 128, so it counts as dark; white gives 255 and counts as light.
        double luminance = 0.299 * rgb[0] + 0.587 * rgb[1] + 0.114 * rgb[2];
        return luminance < 128;
    }

    /**
     * 状态栏深色文字
     *
     * @return 所用方式，TYPE_NONE 表示不支持
     */
    public static int StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // OR-ing keeps every other system UI flag already set on the decor view.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return TYPE_ANDROID_M;
        }
        return TYPE_NONE;
    }

    /**
     * 状态栏浅色文字（深色模式）
     *
     * @param type StatusBarLightMode 的返回值
     */
    public static void StatusBarDarkMode(Activity activity, int type) {
        // Clears only the flag StatusBarLightMode set; with TYPE_NONE nothing was changed, so
        // nothing is undone.
        if (type == TYPE_ANDROID_M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
