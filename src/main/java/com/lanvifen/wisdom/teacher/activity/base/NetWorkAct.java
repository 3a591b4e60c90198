/*
 * Base activity that sends HTTP requests through HttpRequester and wraps each caller's
 * ResultListener in a RequestWrapper. The wrapper toggles a shared loading dialog, can run the
 * body through EkwCommonJsonParser, and reports JSON-parsed results and every failure as analytics
 * events. setupData must run before any request method, because it creates httpRequester and
 * loadingDialog. The dialog is counted by request id: showLoading adds an id when a request
 * starts, hideLoading removes it on success or failure, and the dialog closes only once no id is
 * left.
 */
package com.lanvifen.wisdom.teacher.activity.base;

import com.lanvifen.ekwplugins.utils.EkwCommonJsonParser;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.net.HttpRequester;
import com.lanvifen.wisdom.teacher.net.RequestCallback;
import com.lanvifen.wisdom.teacher.net.UploadCallback;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.lanvifen.wisdom.teacher.utils.NetworkUtils;
import com.lanvifen.wisdom.teacher.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public abstract class NetWorkAct extends BaseActivity {
    protected HttpRequester httpRequester;

    /**
     * Ids of requests that are still in flight and showing the loading dialog. Because this is a
     * set, a reqId is tracked once however many concurrent requests use it.
     */
    private Set<Integer> activeRequestIds = new HashSet<>();

    protected LoadingDialog loadingDialog;

    /**
     * Hook called from RequestWrapper.onStart for every request, before the start time is recorded
     * and the dialog is shown. It does nothing by default.
     */
    protected void onRequestStart(int requestId) {

    }

    public void setLoadingMessage(String msg) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(msg);
        }
    }

    /**
     * Sends through httpRequester.getAuthorized, and the body is parsed as JSON before it reaches
     * the listener. A null listener drops the request without sending it.
     */
    public void requestJson(String url, Map<String, String> params, Object tag, int reqId, ResultListener listener, boolean isLoading) {
        if (listener == null) return;
        RequestWrapper wrapper = new RequestWrapper(listener, true, isLoading);
        httpRequester.getAuthorized(url, params, tag, reqId, wrapper);
    }

    /**
     * Sends through postPublic like postPublicJson, but the body reaches the listener unparsed,
     * and such successes are not reported to analytics.
     */
    public void requestRaw(String url, Map<String, String> params, Object tag, int reqId, ResultListener listener, boolean isLoading) {
        if (listener == null) return;
        RequestWrapper wrapper = new RequestWrapper(listener, false, isLoading);
        httpRequester.postPublic(url, params, tag, reqId, wrapper);
    }

    /**
     * Dismisses the dialog only when no other tracked id remains. For example, with ids 1 and 2
     * started, finishing 1 keeps the dialog and finishing 2 closes it. Exceptions are printed and
     * swallowed, so they do not reach the network callback.
     */
    public void hideLoading(int reqId) {
        try {
            activeRequestIds.remove(reqId);
            if (loadingDialog != null && activeRequestIds.size() == 0) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id is recorded before show() so a later hideLoading can balance it. show() is called on
     * every start, even if the dialog is already showing.
     */
    public void showLoading(int reqId) {
        try {
            activeRequestIds.add(reqId);
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the tracked ids and closes the dialog, whatever requests are still pending.
        activeRequestIds.clear();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void setupData() {
        super.setupData();
        // A request made before this runs would dereference a null httpRequester. Subclasses must
        // therefore call super.setupData() first.
        httpRequester = new HttpRequester(this);
        loadingDialog = new LoadingDialog(this);
    }

    public void postJson(String url, Map<String, String> params, Object tag, int reqId, ResultListener listener, boolean isLoading) {
        if (listener == null) return;
        RequestWrapper wrapper = new RequestWrapper(listener, true, isLoading);
        httpRequester.postAuthorized(url, params, tag, reqId, wrapper);
    }

    /**
     * 结果经 EkwCommonJsonParser 解析的请求，可选显示加载框.
     */
    public void postPublicJson(String url, Map<String, String> params, Object tag, int reqId, ResultListener listener, boolean isLoading) {
        if (listener == null) return;
        RequestWrapper wrapper = new RequestWrapper(listener, true, isLoading);
        httpRequester.postPublic(url, params, tag, reqId, wrapper);
    }

    public void uploadFile(String url, String fileName, String callBack, int reqId, UploadCallback callbackListener) {
        httpRequester.uploadFile(url, fileName, callBack, reqId, callbackListener);
    }

    /**
     * Adapts RequestCallback to ResultListener for one request. parseJson picks whether the body
     * goes through EkwCommonJsonParser. showLoading picks whether this request drives the shared
     * dialog. startTime is set in onStart and gives the duration reported to analytics.
     */
    private class RequestWrapper implements RequestCallback {
        private ResultListener callback;
        private boolean parseJson;
        private boolean showLoading;
        private long startTime;

        public RequestWrapper(ResultListener listener, boolean isParseJson, boolean isLoading) {
            this.showLoading = isLoading;
            this.parseJson = isParseJson;
            this.callback = listener;
        }

        @Override
        public void onSuccess(String url, String result, int reqId, long id) {
            LogUtils.logDebug(tag, "onSuccess ===> url= " + url + " result= " + result);
        	// Every successful response, parsed or raw, turns polling back on through
        	// NetworkUtils.
        	NetworkUtils.setPollingEnabled(getApplicationContext(), true);
            if (showLoading) {
                hideLoading(reqId);
            }
            // Raw results go straight to the listener and skip analytics reporting.
            if (!parseJson) {
                callback.onSuccess2(result, reqId);
                return;
            }
            try {
                callback.onSuccess2(EkwCommonJsonParser.parse(result), reqId);
                reportInterfaceResult(true, url, startTime, "success");
            } catch (EkwCommonJsonParser.StatusOneException e) {
                int code = e.intent;
                String msg = e.reason;
                callback.onFailure2(code, msg, reqId);
                reportInterfaceResult(false, url, startTime, msg);
            } catch (JSONException e) {
                String msg = activity.getResources().getString(R.string.result_failure);
                int code = 10;
                callback.onFailure2(code, msg, reqId);
                reportInterfaceResult(false, url, startTime, e.getMessage());
            }
        }

        /**
         * A transport failure passes the HTTP error code and message straight to the listener and
         * is always reported.
         */
        @Override
        public void onFailure(String url, int httpErrorCode, String msg, int reqId, long id) {
            if (showLoading) {
                hideLoading(reqId);
            }
            callback.onFailure2(httpErrorCode, msg, reqId);
            reportInterfaceResult(false, url, startTime, msg);
        }

        @Override
        public void onStart(int requestId) {
            onRequestStart(requestId);
            // The start time is taken after the subclass hook, so the reported duration leaves out
            // time spent in onRequestStart.
            startTime = System.currentTimeMillis();
            if (showLoading) {
                showLoading(requestId);
            }
        }
    }

    /**
     * requestTag is the reqId given when the request was made, which lets one listener tell
     * several requests apart.
     */
    public interface ResultListener {

        void onSuccess2(String result, int requestTag);

        void onFailure2(int errorCode, String msg, int requestTag);
    }

    /**
     * Strips the query string so events group by path; for example, a/b?x=1 becomes a/b. The
     * elapsed milliseconds are bucketed by NetworkUtils, and the message is added only to failure
     * events.
     */
    private void reportInterfaceResult(boolean isSuccess, String url, long startTime, String msg) {
        Map<String, String> map = new HashMap<>();
        if (url != null && url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        map.put("url", url);
        map.put("duration", NetworkUtils.getDurationBucket((int) (System.currentTimeMillis() - startTime)));
        map.put("network", NetworkUtils.getNetworkType(getApplicationContext()));
        if (isSuccess) {
            MobclickAgent.onEvent(activity, "stable_interface_succ", map);
        } else {
            map.put("detail", msg);
            MobclickAgent.onEvent(activity, "stable_interface_fail", map);
        }
    }
}
