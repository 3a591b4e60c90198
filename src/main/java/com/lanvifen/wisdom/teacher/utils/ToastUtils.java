/*
 * Shows toasts through ToastView, always posting to the main looper so callers can be on any
 * thread.
 */
package com.lanvifen.wisdom.teacher.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntRange;
import android.widget.Toast;

import com.lanvifen.wisdom.teacher.MyApplication;
import com.lanvifen.wisdom.teacher.view.toast.ToastView;

public class ToastUtils {
    public static void showToast(String msg) {
        // A message that StringUtils.isEmpty judges empty shows nothing.
        if (StringUtils.isEmpty(msg)) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastView.show(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT, true);
            }
        });
    }

    /**
     * The 1 to 5 range is only a lint annotation; nothing checks type at run time before it
     * reaches ToastView.showType.
     */
    public static void showTipByType(@IntRange(from = 1, to = 5) int type) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastView.showType(MyApplication.getInstance(), type);
            }
        });
    }
}
