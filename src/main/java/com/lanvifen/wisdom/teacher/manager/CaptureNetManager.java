/*
 * Sends an authorized POST that asks the server to start or stop screen sharing, and uses the
 * reply to drive ScreenCaptureManager's static capture state. The request id (2020 for start, 2021
 * for stop) is how each callback knows which mode it is answering. A listener set with setCallback
 * hears success or failure. In silent mode every reply is ignored and the manager simply releases
 * itself, which suits fire-and-forget stop requests. After release, dialog, listener and toast
 * work is skipped.
 */
package com.lanvifen.wisdom.teacher.manager;

import android.content.Context;

import com.lanvifen.ekwplugins.utils.LANHelper;
import com.lanvifen.wisdom.teacher.helper.ErrorMessageUtil;
import com.lanvifen.wisdom.teacher.net.HttpRequester;
import com.lanvifen.wisdom.teacher.net.RequestCallback;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;
import com.lanvifen.wisdom.teacher.view.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureNetManager {
    private Context context;
    private LoadingDialog loadingDialog;
    private HttpRequester requester;
    private CaptureStateListener stateListener;
    /**
     * When true, both response callbacks only call release and return, so nothing in the UI
     * changes and no capture state is touched.
     */
    private boolean silent;

    public interface CaptureStateListener {
        void onFailed(boolean sync);

        void onSucceeded(boolean sync);
    }

    public CaptureNetManager(Context context) {
        this(context, false);
    }

    /**
     * The loading dialog is created here even in silent mode. It is only shown when requestCapture
     * is called with showLoading true.
     */
    public CaptureNetManager(Context context, boolean silent) {
        this.context = context;
        this.silent = silent;
        requester = new HttpRequester(context);
        loadingDialog = new LoadingDialog(this.context);
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * With sync true it sends swst=1 plus the URL. With sync false it sends only swst=0, and
     * longUrl is ignored. Example: requestCapture(false, "", false) posts {swst=0} with id 2021.
     */
    public void requestCapture(final boolean sync, String longUrl, final boolean showLoading) {
        Map<String, String> params = new HashMap<>();
        if (sync) {
            params.put("swst", "1");
            params.put("url", longUrl);
        } else {
            params.put("swst", "0");
        }
        requester.postAuthorized("https://mapi.school.example/wise/index/swlive", params,
                "https://mapi.school.example/wise/index/swlive", sync ? 2020 : 2021, new RequestCallback() {
            @Override
            public void onStart(int id) {
                if (loadingDialog != null && showLoading) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onSuccess(String url, String res, int id, long outTime) {
                LogUtils.logDebug("CaptureNetReqManager", " onSuccess ===> " + res);
                if (silent) {
                    release();
                    return;
                }
                dismissLoading();
                try {
                    JSONObject json = new JSONObject(res);
                    // A reply without a status field defaults to 1, so only an explicit status of
                    // 0 counts as success.
                    int status = json.optInt("status", 1);
                    if (status == 0) {
                        if (stateListener != null) {
                            // The listener is told before the capturing guard below, so it hears
                            // success even when sharing was already running.
                            stateListener.onSucceeded(id == 2020);
                        }
                        if (id == 2020) {
                            // A repeated start reply does not bind the service or schedule the
                            // reminder a second time, and it shows no toast.
                            if (ScreenCaptureManager.capturing) {
                                return;
                            }
                            ScreenCaptureManager.capturing = true;
                            // LAN mode shows the floating view through the bound service.
                            // Otherwise the 30-minute reminder is scheduled.
                            if (LANHelper.isLanMode()) {
                                ScreenCaptureManager.bindFloatingService();
                            } else {
                                ScreenCaptureManager.scheduleCaptureDialog(context);
                            }
                            if (showLoading) {
                                ToastUtils.showToast("同屏成功");
                            }
                        } else {
                            // A successful stop tears down the capture, with the "sharing ended"
                            // toast only when showLoading is true.
                            ScreenCaptureManager.stopCapture(showLoading);
                        }
                    } else {
                        String errorMsg = ErrorMessageUtil.parseErrorMessage(res);
                        handleFailure(id, showLoading, errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (silent) {
                        release();
                    }
                }
            }

            @Override
            public void onFailure(String url, int errorCode, String msg, int id, long outTime) {
                LogUtils.logDebug("CaptureNetReqManager", " onFailure ===> " + msg);
                if (silent) {
                    release();
                    return;
                }
                dismissLoading();
                // Transport failures pass an empty message, so handleFailure never shows a toast
                // for them.
                handleFailure(id, showLoading, "");
            }
        });
    }

    /**
     * A failed start clears capture state without a toast. A failed stop leaves capture state as
     * it was. The server's message is shown only when showLoading is true and the message is
     * non-empty.
     */
    private void handleFailure(int id, boolean showLoading, String msg) {
        if (stateListener != null) {
            stateListener.onFailed(id == 2020);
        }
        if (id == 2020) {
            ScreenCaptureManager.stopCapture(false);
        }
        if (showLoading && StringUtils.isNotEmpty(msg)) {
            ToastUtils.showToast(msg);
        }
    }

    /**
     * Clears the dialog and listener, so later callbacks skip both. The manager is not meant to
     * issue further UI work after this.
     */
    public void release() {
        dismissLoading();
        context = null;
        stateListener = null;
        loadingDialog = null;
    }

    public void setCallback(CaptureStateListener callback) {
        this.stateListener = callback;
    }

}
