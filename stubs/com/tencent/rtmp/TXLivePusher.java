/* Stand-in for the Tencent LiteAV SDK (com.tencent.liteavsdk), an outside live-streaming service
 * that is not served here. No stream is sent: startPusher reports on the main looper event 1002
 * (connected) for an rtmp:// URL and -1307 (push interrupted) for anything else; screen capture
 * only changes state. */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TXLivePusher {

    private static final String TAG = "TXLivePusher";
    private static final int PUSH_EVT_CONNECT_SUCC = 1002;
    private static final int PUSH_ERR_NET_DISCONNECT = -1307;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config;
    private ITXLivePushListener pushListener;
    private boolean mute;
    private int videoQuality;
    private boolean pushing;
    private boolean capturing;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * adjustBitrate and adjustResolution are ignored here, whereas the SDK uses them to let the
     * pusher adapt its bitrate and resolution to the network.
     */
    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        videoQuality = quality;
    }

    public void setPushListener(ITXLivePushListener listener) {
        pushListener = listener;
    }

    public int startPusher(final String url) {
        pushing = true;
        Log.i(TAG, "startPusher " + url + " config[" + config + "] mute=" + mute + " quality=" + videoQuality);
        final boolean valid = url != null && url.trim().startsWith("rtmp://");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is reported once the push was stopped or the listener removed.
                if (!pushing || pushListener == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                if (valid) {
                    bundle.putString("EVT_MSG", "已连接推流服务器");
                    pushListener.onPushEvent(PUSH_EVT_CONNECT_SUCC, bundle);
                } else {
                    pushing = false;
                    bundle.putString("EVT_MSG", "推流地址无效，推流中断");
                    pushListener.onPushEvent(PUSH_ERR_NET_DISCONNECT, bundle);
                }
            }
        });
        return 0;
    }

    public void startScreenCapture() {
        capturing = true;
        Log.i(TAG, "startScreenCapture");
    }

    public void stopScreenCapture() {
        if (capturing) {
            capturing = false;
            Log.i(TAG, "stopScreenCapture");
        }
    }

    public void stopPusher() {
        if (pushing) {
            pushing = false;
            Log.i(TAG, "stopPusher");
        }
    }
}
