/*
 * Shows or hides the soft keyboard through the InputMethodManager from the application instance,
 * so callers need only pass a view.
 */
package com.lanvifen.wisdom.teacher.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanvifen.wisdom.teacher.MyApplication;

/**
 * [键盘工具类]
 **/

public class KeyboardUtils {
    /**
     * 显示键盘
     */
    public static void showKeyboard(EditText v) {

        //设置可获得焦点
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        //请求获得焦点
        v.requestFocus();
        //调用系统输入法
        InputMethodManager inputManager = (InputMethodManager) MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput acts on the focused view, which is why the field is made focusable and
        // asked for focus first.
        inputManager.showSoftInput(v, 0);
    }


    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs only the window token of any view in that window; flags 0 add no extra
        // conditions.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }
}
