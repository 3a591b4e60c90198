/*
 * Holds app-wide screen-sharing state in static fields and drives one of two transports. Outside
 * LAN mode it pushes the screen to a live stream with TXLivePusher. In LAN mode it relies on
 * OfflineCaptureManager plus a bound FloatingService that shows a floating view. capturing is set
 * by CaptureNetManager when the server accepts a start request and cleared by stopCapture.
 * stopCapture also cancels the reminder, unbinds or stops the service, and stops whichever
 * transport the current mode uses. stopSharing first tells the server through a silent
 * CaptureNetManager.
 */
package com.lanvifen.wisdom.teacher.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.lanvifen.ekwplugins.utils.LANHelper;
import com.lanvifen.wisdom.teacher.MyApplication;
import com.lanvifen.wisdom.teacher.activity.lesson.CaptureDialogActivity;
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.service.FloatingService;
import com.lanvifen.wisdom.teacher.utils.LiveUrlUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

import org.jalrinix.util.OfflineCaptureManager;

public class ScreenCaptureManager {
    /**
     * Public and written directly by CaptureNetManager, so both classes share this one flag.
     */
    public static boolean capturing;
    private static FloatingService floatingService;
    private static ServiceConnection floatingConnection;
    private static TXLivePushConfig pushConfig;
    private static TXLivePusher pusher;
    private static Handler timeoutHandler;

    public interface PushCallback {
        void onPushConnected(int event, Bundle bundle, String playUrl);

        void onPushError(int event, Bundle bundle);
    }

    /**
     * Drops the handler together with its pending reminder, so scheduleCaptureDialog always starts
     * from a new one.
     */
    private static void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
    }

    /**
     * LAN mode binds with BIND_AUTO_CREATE and shows the floating view once connected. Other modes
     * start the service instead. The mode is checked again inside the callbacks because it is read
     * at callback time.
     */
    public static void bindFloatingService() {
        Context context = MyApplication.getInstance();
        Intent intent = new Intent(context, FloatingService.class);
        if (LANHelper.isLanMode()) {
            floatingConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    floatingService = ((FloatingService.FloatingBinder) service).getService();
                    if (LANHelper.isLanMode()) {
                        floatingService.showFloatView();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    if (LANHelper.isLanMode()) {
                        floatingService.hideFloatView();
                    }
                    floatingService = null;
                }
            };
            context.bindService(intent, floatingConnection, Context.BIND_AUTO_CREATE);
        } else {
            context.startService(intent);
        }
    }

    /**
     * The branch follows the current mode, mirroring bindFloatingService. A missing connection
     * makes the LAN branch a no-op, so repeated calls do nothing.
     */
    public static void unbindFloatingService() {
        Context context = MyApplication.getInstance();
        if (LANHelper.isLanMode()) {
            if (floatingConnection != null) {
                context.unbindService(floatingConnection);
                floatingConnection = null;
                floatingService = null;
            }
        } else {
            context.stopService(new Intent(context, FloatingService.class));
        }
    }

    public static void setFloatingState(boolean state) {
        if (floatingService != null) {
            floatingService.setFloatingState(state);
        }
    }

    public static void stopSharing(boolean showToast) {
        // This must run before stopCapture, which clears capturing. Done in the other order, the
        // server would never be told.
        if (capturing) {
            CaptureNetManager manager = new CaptureNetManager(MyApplication.getInstance(), true);
            manager.requestCapture(false, "", false);
        }
        stopCapture(showToast);
    }

    public static void stopCapture(boolean showToast) {
        // The toast appears only if sharing was on, so repeated stopCapture calls stay quiet.
        if (capturing && showToast) {
            ToastUtils.showToast("同屏结束");
        }
        capturing = false;
        cancelTimeout();
        unbindFloatingService();
        if (!LANHelper.isLanMode()) {
            if (pusher != null) {
                pusher.stopScreenCapture();
                pusher.setPushListener(null);
                pusher.stopPusher();
                pusher = null;
            }
        } else {
            OfflineCaptureManager.stopPushScreen();
        }
        // The analytics event is ended on every call, whether or not sharing was on.
        ZhugeTracker.endEvent("【同屏】-状态-同屏", null, true);
    }

    /**
     * Derives the push and play URLs from the stream id and tears down any previous pusher first,
     * so only one exists. It does not set capturing. The play URL reaches the caller through
     * onPushConnected.
     */
    public static void startCapture(final Context context, String streamId, final PushCallback callback) {
        final String pushUrl = LiveUrlUtils.getPushUrl(streamId);
        final String playUrl = LiveUrlUtils.getPlayUrl(streamId);
        Log.i("CaptureManager", "startCaptureScreen: pushUrl====>" + pushUrl + " \nplayUrl=" + playUrl);
        stopCapture(false);
        pushConfig = new TXLivePushConfig();
        pushConfig.setVideoEncodeGop(5);
        // With no reconnect attempts, a dropped connection surfaces at once as event -1307.
        pushConfig.setConnectRetryCount(0);//断开后不重试
        pushConfig.enableScreenCaptureAutoRotate(true);//支持录屏方向自适应
        pushConfig.setHomeOrientation(0);
        pushConfig.setVideoResolution(5);
        pushConfig.setHardwareAcceleration(1);
        pusher = new TXLivePusher(context);
        pusher.setConfig(pushConfig);
        pusher.setMute(true);
        pusher.setVideoQuality(3, true, false);
        pusher.setPushListener(new ITXLivePushListener() {
            @Override
            public void onPushEvent(int event, Bundle bundle) {
                switch (event) {
                    case 1002:// 推流已连接
                        if (callback != null) {
                            callback.onPushConnected(event, bundle, playUrl);
                        }
                        break;
                    case -1307:// 推流中断
                        if (callback != null) {
                            callback.onPushError(event, bundle);
                        }
                        // Clears the pusher and capture state before the toast, so the interrupted
                        // stream is not reused.
                        ScreenCaptureManager.stopCapture(false);
                        ToastUtils.showToast("同屏中断，请检查网络后重试");
                        break;
                    case 1103:// 改用软编码
                        // Turns hardware acceleration off and reapplies the config to the live
                        // pusher.
                        pushConfig.setHardwareAcceleration(0);
                        pusher.setConfig(pushConfig);
                        break;
                }
                // Logs every event, including ones the switch ignores.
                Log.i("CaptureManager", "onPushEvent: ====> event=" + event + " evtMsg=" + bundle.getString("EVT_MSG"));
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        });
        // Pushing starts before screen capture begins.
        pusher.startPusher(pushUrl);
        pusher.startScreenCapture();
    }

    public static void scheduleCaptureDialog(final Context context) {
        cancelTimeout();
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one, such as the UI thread.
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the reminder fires, so a capture stopped without cancelling the
                // timer shows no reminder.
                if (!capturing) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, CaptureDialogActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }, 30 * 60 * 1000);// 如果30分钟未中断同屏，则显示提醒弹框
    }
}
