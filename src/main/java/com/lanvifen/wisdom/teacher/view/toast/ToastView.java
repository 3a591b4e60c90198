/*
 * Both public methods inflate layout_toast and show either its text or its image. They pass the
 * view to showView, which builds a centred Toast on the application context. It keeps that Toast
 * in a static field so the next replacing call can cancel it.
 */
package com.lanvifen.wisdom.teacher.view.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvifen.wisdom.teacher.R;

/**
 * A toast with the app's own look: a text toast, or an award tip that shows flag_add_1..5.
 */
public class ToastView {

    /**
     * Indexed by type - 1, so type 1 shows flag_add_1 and type 5 shows flag_add_5; the range check
     * in showType follows this array's length.
     */
    private static final int[] TYPE_DRAWABLES = {
            R.drawable.flag_add_1, R.drawable.flag_add_2,
            R.drawable.flag_add_3, R.drawable.flag_add_4,
            R.drawable.flag_add_5
    };

    private static Toast current;

    /**
     * With replace set, a toast still on screen is cancelled first, so quick messages do not
     * queue up.
     */
    public static void show(Context context, String msg, int duration, boolean replace) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
        TextView textView = view.findViewById(R.id.tv_toast);
        ImageView imageView = view.findViewById(R.id.iv_toast);
        textView.setText(msg);
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        showView(context, view, duration, replace);
    }

    /**
     * Shows the award tip for type 1..5 in the middle of the screen; other types show nothing.
     */
    public static void showType(Context context, int type) {
        if (type < 1 || type > TYPE_DRAWABLES.length) return;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
        TextView textView = view.findViewById(R.id.tv_toast);
        ImageView imageView = view.findViewById(R.id.iv_toast);
        textView.setVisibility(View.GONE);
        imageView.setImageResource(TYPE_DRAWABLES[type - 1]);
        imageView.setVisibility(View.VISIBLE);
        // Award tips always replace any toast on screen and always use LENGTH_SHORT.
        showView(context, view, Toast.LENGTH_SHORT, true);
    }

    private static void showView(Context context, View view, int duration, boolean replace) {
        if (replace && current != null) {
            current.cancel();
        }
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // This is stored even when replace is false, so a later replacing call cancels only the
        // most recent toast, not earlier ones still queued.
        current = toast;
    }
}
