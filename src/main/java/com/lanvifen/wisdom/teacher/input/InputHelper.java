/*
 * Unfocuses an EditText when the user touches elsewhere on the screen. Called with each touch
 * event, typically from an Activity's dispatch, it acts only on a down press while the field holds
 * focus.
 */
package com.lanvifen.wisdom.teacher.input;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lanvifen.wisdom.teacher.utils.KeyboardUtils;

public class InputHelper {

    /**
     * On a touch down outside the edit text, hides the keyboard and clears the field's focus.
     */
    public static void handleTouchEvent(Activity activity, MotionEvent ev, EditText editText) {
        if (activity == null || ev == null || editText == null) return;
        if (ev.getAction() != MotionEvent.ACTION_DOWN || !editText.isFocused()) return;
        Rect rect = new Rect();
        // getGlobalVisibleRect gives screen coordinates, matching getRawX/getRawY; a touch at
        // (500, 900) outside the rect hides the keyboard.
        editText.getGlobalVisibleRect(rect);
        if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            KeyboardUtils.hideKeyboard(editText);
            editText.clearFocus();
        }
    }
}
