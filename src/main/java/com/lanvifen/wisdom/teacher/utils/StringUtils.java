package com.lanvifen.wisdom.teacher.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Null-safe emptiness checks for strings and collections, plus a few view helpers.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    /**
     * True when the list is empty or holds only empty texts.
     */
    public static boolean isListEmpty(List<? extends CharSequence> list) {
        // A null or empty list counts as empty, and null entries count as empty texts, so ["",
        // null] gives true and ["", "a"] gives false.
        if (isEmpty(list)) return true;
        for (CharSequence item : list) {
            if (!isEmpty(item)) return false;
        }
        return true;
    }

    /**
     * True when the list has at least one entry and every entry is an http(s) URL.
     */
    public static boolean isValidUrl(List<String> urls) {
        // Unlike isListEmpty, a null or empty list gives false here.
        if (isEmpty(urls)) return false;
        for (String url : urls) {
            if (isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The trimmed text of the field, "" for a missing field or text.
     */
    public static String getText(EditText editText) {
        if (editText == null || editText.getText() == null) return "";
        // Because of the trim, input of only whitespace comes back as "".
        return editText.getText().toString().trim();
    }

    /**
     * Dismisses each dialog that is showing; null entries are skipped.
     */
    public static void dismissDialogs(Dialog... dialogs) {
        if (dialogs == null) return;
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        // The activity is only checked for null and is not used after that; focus is cleared
        // before the field is passed to the keyboard helper.
        if (activity == null || editText == null) return;
        editText.clearFocus();
        KeyboardUtils.hideKeyboard(editText);
    }

    /**
     * Called when an activity finishes: closes a keyboard the page left open and drops the view's
     * click listener, which refers back to the activity.
     */
    public static void release(Activity activity, ImageView view) {
        if (view == null) return;
        View focus = activity != null ? activity.getCurrentFocus() : null;
        // The focused view is preferred; with a null activity or nothing focused, the given view
        // is passed instead.
        KeyboardUtils.hideKeyboard(focus != null ? focus : view);
        view.setOnClickListener(null);
    }
}
