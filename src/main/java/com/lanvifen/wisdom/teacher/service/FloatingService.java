/*
 * Shows the screen-sharing badge as a system overlay window. A client binds, takes the service
 * through FloatingBinder, then calls showFloatView, setFloatingState and hideFloatView; a start
 * command shows the badge straight away. The badge is one TextView that exists only while shown,
 * and updateFloatView repaints it from the sharing flag. onDestroy removes the window, so stopping
 * or unbinding the service never leaves the badge on screen.
 */
package com.lanvifen.wisdom.teacher.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 同屏悬浮标记: a small badge over every app while the screen is shared. Bound (LAN sharing) it
 * shows on showFloatView; started, it shows at once. It needs the overlay permission from
 * Android 6.0 on; without it nothing is shown.
 */
public class FloatingService extends Service {
    private static final String TAG = "FloatingService";

    /**
     * Gives a bound client the service instance itself, so the client can call its public methods
     * directly.
     */
    private final FloatingBinder binder = new FloatingBinder();
    private WindowManager windowManager;
    private TextView floatView;
    /**
     * Starts true, so a badge shown before any state call appears as sharing.
     */
    private boolean sharing = true;

    public class FloatingBinder extends Binder {
        public FloatingService getService() {
            return FloatingService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showFloatView();
        // Not restarted if the system kills the process; the badge comes back only when the
        // service is started or shown again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes the overlay window before the service goes away, so the badge is not left on
        // screen after the service ends.
        hideFloatView();
        super.onDestroy();
    }

    public void showFloatView() {
        if (floatView != null) {
            // Calling it again while shown does nothing, so the badge is never added twice.
            return;
        }
        // Before Android 6.0 the manifest permission alone is enough, so this check applies only
        // from M on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Log.w(TAG, "showFloatView: no overlay permission");
            return;
        }
        int padding = dp(8);
        floatView = new TextView(this);
        floatView.setTextColor(Color.WHITE);
        floatView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        floatView.setPadding(padding * 2, padding, padding * 2, padding);
        updateFloatView();

        // TYPE_APPLICATION_OVERLAY is required for overlays from Android 8.0 on; older versions
        // use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // With END gravity, x is measured in from the right edge, so the badge sits 16dp from the
        // right and 80dp from the top.
        params.gravity = Gravity.TOP | Gravity.END;
        params.x = dp(16);
        params.y = dp(80);
        windowManager.addView(floatView, params);
    }

    public void hideFloatView() {
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

    /**
     * true while the stream runs, false when it is cut off.
     */
    public void setFloatingState(boolean state) {
        // May be called while the badge is hidden; the flag is kept and used the next time the
        // badge is shown.
        sharing = state;
        updateFloatView();
    }

    /**
     * Does nothing while hidden; showFloatView calls it again once the view exists.
     */
    private void updateFloatView() {
        if (floatView == null) {
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(16));
        background.setColor(sharing ? 0xCC2DB86A : 0xCCE04B4B);
        floatView.setBackground(background);
        floatView.setText(sharing ? "同屏中" : "同屏已中断");
    }

    private int dp(int value) {
        // Example: at density 2.0, dp(8) gives 16 pixels; fractional densities are rounded.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
