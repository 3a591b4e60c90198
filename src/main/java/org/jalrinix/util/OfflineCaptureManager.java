/*
 * Starts screen-capture pushing through one shared MediaStream service and reports the push state
 * to a caller's listener. getScreenCapturePm starts the service, registers a push-state observer
 * through init, stops any screen push already running, and opens the system screen-capture consent
 * screen under the caller's request code. startPush then hands that request's result code and
 * Intent, with ip, port and id, to the service. The first MediaStream that a lookup returns is
 * kept in a static field and reused by later lookups and by stopPushScreen. A static counter turns
 * repeated FAILED states into one failure callback.
 */
package org.jalrinix.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import org.jalrinix.push.MediaStream;

/**
 * 离线录制管理器
 */
public class OfflineCaptureManager {

    private static final String TAG = "OfflineCaptureManager";
    /**
     * Counts FAILED states since the last PUSHING state, startPush call or reported failure; for
     * example FAILED, FAILED leaves it at 2 with no callback, and a third FAILED resets it to 0
     * and calls onPushFailed.
     */
    private static int retryCount;

    /**
     * Null until the first successful lookup, so stopPushScreen does nothing before then.
     */
    private static MediaStream mediaStream;

    /**
     * 封装了判断获取MediaStream的策略进行的一次性获取
     */
    private static Single<MediaStream> getMediaStream(Context context, LifecycleOwner owner) {
        // Once an instance is cached, RxHelper returns it directly; the binding publisher is still
        // built as an argument but is not subscribed.
        Single<MediaStream> result = RxHelper.single(MediaStream.getBindedMediaStream(context, owner), mediaStream);
        // Only an uncached lookup stores its result, and only on success, so a failed lookup
        // leaves the cache null and the next call tries binding again.
        if (mediaStream == null) {
            // remember the first bound instance
            result = result.doOnSuccess(new Consumer<MediaStream>() {
                @Override
                public void accept(MediaStream mediaStream) throws Exception {
                    OfflineCaptureManager.mediaStream = mediaStream;
                }
            });
        }
        return result;
    }

    @SuppressLint("CheckResult")
    public static void getScreenCapturePm(Activity activity, LifecycleOwner owner, int code, OnPushListener screenPushListener) {
        // init runs its own lookup and adds the observer before this second lookup asks for
        // capture permission.
        init(activity, owner, screenPushListener);
        getMediaStream(activity, owner)
                .subscribe(new Consumer<MediaStream>() {
                    @Override
                    public void accept(MediaStream mediaStream) {
                        // This check runs inside the callback, so on older systems the service is
                        // still started and the observer registered before the toast appears.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            Toast.makeText(activity, "Android V5.0.0以下系统暂不支持此功能", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // An active push is stopped before a new projection is requested.
                        if (mediaStream.isScreenPushing()) {
                            mediaStream.stopPushScreen();
                        }
                        MediaProjectionManager mediaProjectionManager =
                                (MediaProjectionManager) activity.getApplicationContext()
                                        .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        if (mediaProjectionManager != null) {
                            // The activity receives the result under this request code; startPush
                            // takes that result code and Intent.
                            activity.startActivityForResult(
                                    mediaProjectionManager.createScreenCaptureIntent(), code);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // init's lookup fails alike and has already told the teacher.
                    }
                });

    }

    @SuppressLint("CheckResult")
    private static void init(final Context context, final LifecycleOwner owner,
                             final OnPushListener screenPushListener) {
        // Starting the service, not only binding to it, keeps it running after the last binding is
        // released.
        context.startService(new Intent(context, MediaStream.class));

        getMediaStream(context, owner).subscribe(new Consumer<MediaStream>() {
                    @Override
                    public void accept(final MediaStream mediaStream) {
                        mediaStream.observePushingState(owner, new Observer<MediaStream.PushingState>() {

                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onChanged(@Nullable MediaStream.PushingState pushingState) {
                                // A null state counts as an immediate failure, passed on as null,
                                // and leaves retryCount unchanged.
                                if (pushingState == null) {
                                    if (screenPushListener != null) {
                                        screenPushListener.onPushFailed(null);
                                    }
                                    return;
                                }
                                Log.i(TAG, "MediaStream.PushingState onChanged:====> state=" + pushingState.state
                                        + " msg=" + pushingState.msg + " url=" + pushingState.url);
                                if (screenPushListener != null) {
                                    // States other than these three cases are only logged.
                                    switch (pushingState.state) {
                                        case MediaStream.PushingState.PUSHING:
                                            retryCount = 0;
                                            screenPushListener.onPushSuc(pushingState, mediaStream);
                                            break;
                                        case MediaStream.PushingState.FAILED:
                                            retryCount++;
                                            if (retryCount >= 3) {
                                                retryCount = 0;
                                                screenPushListener.onPushFailed(pushingState);
                                            }
                                            break;
                                        case MediaStream.PushingState.INTERRUPTED:
                                            // An interruption only shows a toast; the listener is
                                            // not called and retryCount is unchanged.
                                            Toast.makeText(context, "同屏异常中断~", Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Shown when the MediaStream lookup fails, for example when binding
                        // reports an error.
                        Toast.makeText(context, "创建服务出错~", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * 开始录屏推流
     */
    @SuppressLint("CheckResult")
    public static void startPush(final int resultCode, final Intent data, final Context context, final LifecycleOwner owner,
                                 final String ip, final String port, final String id) {
        // Resets the counter so that failures from an earlier attempt do not count toward this
        // attempt's three.
        retryCount = 0;
        getMediaStream(context, owner)
                .subscribe(new Consumer<MediaStream>() {
                    @Override
                    public void accept(MediaStream mediaStream) {
                        mediaStream.pushScreen(resultCode, data, ip, port, id);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        Toast.makeText(context, "创建服务出错~", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Has no effect until a lookup has cached an instance.
     */
    public static void stopPushScreen() {
        if (mediaStream != null) {
            mediaStream.stopPushScreen();
        }
    }

    /**
     * onPushSuc fires on every PUSHING state; onPushFailed fires on a null state or on the third
     * counted FAILED state.
     */
    public interface OnPushListener {
        void onPushSuc(MediaStream.PushingState state, MediaStream ms);

        void onPushFailed(@Nullable MediaStream.PushingState state);
    }
}
