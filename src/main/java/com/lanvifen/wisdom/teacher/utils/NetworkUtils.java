/*
 * Answers connectivity questions from ConnectivityManager's active network, and records in
 * serverReachable the outcome of a background ping. setPollingEnabled(false) marks the server
 * unreachable and, at most once a minute, posts pingRunnable. That runnable starts a thread that
 * pings once and, on failure, posts itself again a minute later, so the chain runs until a ping
 * succeeds or setPollingEnabled(true) removes the handler. The class also buckets durations into
 * labels and turns JSON error responses into toasts, staying silent for a set of listed intent
 * codes.
 */
package com.lanvifen.wisdom.teacher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanvifen.wisdom.teacher.MyApplication;
import com.lanvifen.wisdom.teacher.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class NetworkUtils {

    /**
     * Written both from the ping thread and from the caller's thread, hence volatile.
     */
    private static volatile boolean serverReachable = true;
    /**
     * Set from the first setPollingEnabled call as the application context and kept from then on;
     * pingRunnable checks the network with it and locks on it.
     */
    private static Context appContext;
    /**
     * The time of the last ping posted by setPollingEnabled; it is 0 at start, so the first call
     * that disables posts a ping.
     */
    private static long lastPingTime;
    /**
     * Null after polling is enabled; otherwise the handler that runs pingRunnable and its retries.
     */
    private static SafeHandler handler;
    /**
     * Set inside the ping thread, so a run that arrives while a ping is in progress returns at
     * once.
     */
    private static volatile boolean pinging;

    private static final Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            // A run with no network or with a collected context returns without posting again,
            // which ends the retry chain; checkNetwork also logs a no-network event in that case.
            if (pinging || !checkNetwork(appContext) || !handler.isContextAlive()) {
                return;
            }
            // The lock covers only the starting of the thread; the ping itself runs outside it.
            synchronized (appContext) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        pinging = true;
                        Runtime runtime = Runtime.getRuntime();
                        try {
                            Process process = runtime.exec("/system/bin/ping -c 1 api.example");
                            // waitFor blocks the ping thread until ping exits, and exit code 0
                            // means a reply came back.
                            int exitValue = process.waitFor();
                            serverReachable = (exitValue == 0);
                        } catch (Exception e) {
                            // A failure to exec, or an interrupt, counts as unreachable and so
                            // also schedules the retry.
                            serverReachable = false;
                        }

                        // 如果失败，1分钟后再试试
                        if (!serverReachable && handler != null)
                            handler.postDelayed(pingRunnable, 60000);
                        pinging = false;
                    }
                }).start();
            }
        }
    };

    public static boolean isMobileConnected(Context ctx) {
        ConnectivityManager mgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which gives false here.
        return (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE)
                && info.isConnected();
    }

    public static boolean isWifiConnected(Context ctx) {
        ConnectivityManager mgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr.getActiveNetworkInfo();
        return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI)
                && info.isConnected();
    }

    public static boolean checkNetwork(Context ctx) {
        // Only Wi-Fi and mobile count, so another active type such as ethernet gives false and
        // logs a stable_no_net event through MobclickAgent.
        if (isWifiConnected(ctx) || isMobileConnected(ctx)) {
            return true;
        } else {
            MobclickAgent.onEvent(ctx, "stable_no_net");
            return false;
        }
    }

    public static String getNetworkType(Context ctx) {
        ConnectivityManager mgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr.getActiveNetworkInfo();
        String result = "No network";
        // Results by priority: "No network" when nothing is connected, "WIFI", a carrier label and
        // generation followed by the subtype number for mobile, and otherwise "network" with the
        // type number.
        if (info != null && info.isConnected() && info.isAvailable()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                result = "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                int sub = info.getSubtype();
                // For example, the LTE subtype 13 gives the 4G label ending in "4G 13", while an
                // unlisted subtype n gives "Mobile Network: n".
                switch (sub) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        result = "电信" + "2G " + sub;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        result = "联通/移动" + "2G " + sub;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        result = "电信" + "3G " + sub;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        result = "电信" + "3G " + sub;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        result = "电信" + "3G " + sub;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        result = "联通/移动" + "2G " + sub;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        result = "联通" + "3G " + sub;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        result = "联通" + "3G " + sub;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        result = "联通" + "3G " + sub;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        result = "联通" + "3G " + sub;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        result = "联通" + "3G " + sub;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        result = "联通/移动" + "4G " + sub;
                        break;
                    default:
                        result = "Mobile Network: " + sub;
                        break;
                }

            } else {
                result = "network " + info.getType();
            }
        }
        return result;
    }

    public static void setPollingEnabled(Context context, boolean enabled) {

        // Only the first context is kept, and later calls reuse it.
        if (appContext == null) appContext = context.getApplicationContext();
        if (enabled) {
            // The queued ping is removed and the handler dropped, so a ping thread already running
            // sees null and does not post a retry.
            serverReachable = true;
            if (handler != null) {
                handler.removeCallbacks(pingRunnable);
                handler = null;
            }
        } else {
            serverReachable = false;
            if (handler == null || !handler.isContextAlive()) {
                // A new handler is made when none exists or when the earlier context was
                // collected; SafeHandler uses the no-argument Handler constructor, so it runs on
                // the looper of the calling thread.
                handler = new SafeHandler(context);
            }
            // 最多1分钟检测一次
            long currTime = System.currentTimeMillis();
            // Calls within a minute still mark the server unreachable but post nothing: with calls
            // at 0 s and 30 s only one ping is posted, and a call at 61 s posts another.
            if (currTime - lastPingTime >= 60000) {
                lastPingTime = currTime;
                handler.removeCallbacks(pingRunnable);
                handler.post(pingRunnable);
            }
        }
    }

    public static String getDurationBucket(int durationMs) {
        String bucket;
        // Each bucket includes its upper bound: 500 ms gives "0-0.5s", 1000 gives "0.5-1s", and
        // 30000 gives "21s-30s".
        if (durationMs <= 500L) {
            bucket = "0-0.5s";
        } else if (durationMs <= 1000L) {
            bucket = "0.5-1s";
        } else if ((durationMs > 14000L) && (durationMs <= 20000L)) {
            bucket = "15s-20s";
        } else if ((durationMs > 20000L) && (durationMs <= 30000L)) {
            bucket = "21s-30s";
        } else if ((durationMs > 30000L) && (durationMs <= 40000L)) {
            bucket = "31s-40s";
        } else if (durationMs > 40000L) {
            bucket = "40s+";
        } else {
            // From 1001 to 14000 ms the bucket is one second wide, from the whole seconds: 5300
            // gives "5-6s" and 14000 gives "14-15s", while 14001 already falls in "15s-20s".
            int second = durationMs / 1000;
            bucket = Integer.toString(second) + "-" + Integer.toString(second + 1) + "s";
        }
        return bucket;
    }

    /**
     * Passes isPlain as false.
     */
    public static void handleError(int key, Context context, String result) {
        handleErrorResponse(key, context, result, false);
    }

    public static void handleErrorResponse(int key, Context context, String result, boolean isPlain) {
        String global_error_logs;
        String error_intent;
        LogUtils.logError("NetWorkActivity", "错误信息：------------->" + result);
        // Without a context only the generic failure string is shown, and result is not parsed.
        if (context == null) {
            ToastUtils.showToast(MyApplication.getInstance().getResources().getString(R.string.result_failure));
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            // These first two checks only log, and LogUtils discards that; toasts come later,
            // after the intent codes are checked.
            if (json.has("errlog")) {
                global_error_logs = String.valueOf(json.getString("errlog"));
                LogUtils.logError("NetWorkActivity", "errlog=" + global_error_logs);
            }
            if (json.has("error_msg")) {
                global_error_logs = String.valueOf(json.getString("error_msg"));
                LogUtils.logError("NetWorkActivity", "error_msg=" + global_error_logs);
            }

            if (json.has("intent")) {
                error_intent = String.valueOf(json.getString("intent"));
                // The same codes are checked under both "intent" and "intend", and any match
                // returns before a toast, so those responses show nothing.
                if ("20000".equals(error_intent)
                        || "30000".equals(error_intent)
                        || "40000".equals(error_intent)
                        || "40001".equals(error_intent)
                        || "40002".equals(error_intent)
                        || "10006".equals(error_intent)) {
                    return;
                }
            }

            if (json.has("intend")) {
                error_intent = String.valueOf(json.getString("intend"));
                if ("20000".equals(error_intent)
                        || "30000".equals(error_intent)
                        || "40000".equals(error_intent)
                        || "40001".equals(error_intent)
                        || "40002".equals(error_intent)
                        || "10006".equals(error_intent))
                    return;
            }
            // When both errlog and error_msg are present, two toasts are shown, errlog first.
            if (json.has("errlog")) {
                global_error_logs = json.getString("errlog");
                ToastUtils.showToast(global_error_logs);
            }
            if (json.has("error_msg")) {
                global_error_logs = json.getString("error_msg");
                ToastUtils.showToast(global_error_logs);
            }
        } catch (Exception e) {
            // A body that cannot be parsed as a JSON object is toasted as it is; a null or empty
            // one shows the generic failure string instead.
            if (!TextUtils.isEmpty(result)) {
                ToastUtils.showToast(result);
            } else {
                ToastUtils.showToast(context.getResources().getString(R.string.result_failure));
            }
            e.printStackTrace();
        }
    }

    /**
     * Holds the context weakly so the static handler does not keep an Activity alive, and
     * isContextAlive reports whether that context has been collected.
     */
    private static class SafeHandler extends Handler {
        private final WeakReference<Context> contextRef;

        public SafeHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public boolean isContextAlive() {
            return contextRef.get() != null;
        }
    }
}
