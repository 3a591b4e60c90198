/*
 * Connects a page's JavaScript to the host. The constructor registers a JsInterface whose
 * postMessage runs handleMessage on the JavaScript thread. handleMessage parses the message and
 * rewrites it for LAN mode, then either issues a native HTTP request for netProxy or hands the
 * event to the listener. Replies always travel through callJs, which switches to the handler's
 * thread before calling EkwWebViewBase.send. CommonData is static and shared by every bridge, and
 * release cancels pending requests and stops all further callbacks.
 */
package com.lanvifen.ekwplugins.jsbridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lanvifen.ekwplugins.utils.LANHelper;
import com.lanvifen.http.common.HttpProxy;
import com.lanvifen.http.common.interfaces.CallBack;
import com.lanvifen.http.okgoclient.exception.ResultException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 与原生之间的桥，以 jsInterfaceName 注册到网页（window.jscomm）。
 * <p>
 * 网页调用 jscomm.postMessage(JSON 字符串)，返回是否已处理：
 * <pre>
 * {"event":"openView","params":{...}}   本地事件，交给 listener.customizedLocalEvent(event, params)
 * {"event":"netProxy","params":{"url":"...","method":"GET|POST","data":{...},"callBack":"fn","errorCallBack":"fn2"}}
 * </pre>
 * "type" 可代替 "event"；params 可为对象、数组或字符串（原样交出），缺省时整个消息作为参数。
 * netProxy 由原生发出请求（带上 CommonData 的 uid、token、httpParams，data 中同名的优先），
 * 成功时调用 callBack(响应文本)，失败时调用 errorCallBack（缺省为 callBack），参数为
 * {"code":..,"msg":"..","url":".."}。
 * 非法消息和未处理的事件调用网页的 jsIllegalEvent({"event":..,"params":..,"msg":..})。
 * 原生调用网页函数时一律只传一个字符串参数。
 */
public class EkwJsBridge {

    private static final String TAG = "EkwJsBridge";
    public static final String EVENT_NET_PROXY = "netProxy";
    private static final String JS_ILLEGAL_EVENT = "jsIllegalEvent";

    /**
     * Static, so one setCommData call applies to all bridges; netProxy reads the reference once
     * per request, so a later replacement does not alter a request already built.
     */
    private static CommonData commonData;

    private final Activity activity;
    private final Handler handler;
    private final EkwWebViewBase webViewBase;
    private final String jsInterfaceName;
    private EkwJsBridgeListener listener;
    private String lanIp;
    private String lanUid;
    /**
     * Set on the first proxy request, so release only asks HttpProxy to cancel when something was
     * issued under this bridge's tag.
     */
    private boolean proxyUsed;
    /**
     * volatile because release writes it while the JavaScript thread and request callbacks read
     * it.
     */
    private volatile boolean released;

    /**
     * 网页与原生共用的身份和请求参数
     */
    public static class CommonData {
        public String uid;
        public String token;
        public String downloadPath;
        public String crtPath;
        public String localDomain;
        public String localResourcePath;
        public boolean onlineMode;
        public boolean useHttps;
        public Map<String, String> httpParams;
    }

    public EkwJsBridge(Activity activity, Handler handler, EkwWebViewBase webView, String jsInterfaceName) {
        this.activity = activity;
        // Without a handler, replies are delivered on the main thread.
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        this.webViewBase = webView;
        this.jsInterfaceName = jsInterfaceName;
        if (webView != null) {
            // The page can reach handleMessage only through this registration, so a bridge built
            // with a null view never receives messages.
            webView.getWebView().addJavascriptInterface(new JsInterface(), jsInterfaceName);
        }
    }

    public static void setCommData(CommonData data) {
        commonData = data;
    }

    public void setListener(EkwJsBridgeListener listener) {
        this.listener = listener;
    }

    /**
     * 局域网模式：事件参数中的 url/src 和代理请求的地址改写到局域网服务器
     */
    public void setLanIp(String ip, String uid) {
        // An invalid address switches LAN mode off instead of keeping a previous address.
        lanIp = LANHelper.checkIpValid(ip) ? ip : null;
        lanUid = uid;
    }

    /**
     * 宿主转入后台；代理请求继续进行，结果在网页恢复后照常回调
     */
    public void onBackground() {
        Log.d(TAG, "onBackground: " + jsInterfaceName);
    }

    /**
     * 解除注册，取消未完成的代理请求，不再回调宿主
     */
    public void release() {
        // Set first, so a callback already running on another thread sees it and stops before
        // touching the listener or the page.
        released = true;
        listener = null;
        if (proxyUsed) {
            // Requests were issued with this bridge as their tag, so only this bridge's requests
            // are cancelled.
            HttpProxy.getInstance().cancelTag(this);
        }
        if (webViewBase != null && !webViewBase.isDestroyed()) {
            webViewBase.getWebView().removeJavascriptInterface(jsInterfaceName);
        }
    }

    /**
     * 通知网页一个非法或未处理的事件
     */
    public void sendIllegalEvent(String event, String paramsJson, String errMsg) {
        Log.w(TAG, "illegal event " + event + ": " + errMsg + " params=" + paramsJson);
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            // params is stored as a string, so the page receives the original parameter text
            // rather than a nested object; a null event leaves the key out, because org.json's put
            // removes a key given null.
            json.put("params", paramsJson);
            json.put("msg", errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs(JS_ILLEGAL_EVENT, json.toString());
    }

    /**
     * 处理网页发来的消息，在 JS 线程上调用
     */
    boolean handleMessage(String message) {
        // The listener is read once, so a concurrent release cannot null it between the check and
        // the call.
        final EkwJsBridgeListener l = listener;
        if (released || l == null || (activity != null && activity.isFinishing())) {
            return false;
        }
        String event;
        String params;
        try {
            JSONObject msg = new JSONObject(message);
            // event is used when present; type is read only as its fallback.
            event = msg.optString("event", msg.optString("type"));
            Object p = msg.opt("params");
            // Non-string params are turned back into JSON text; missing or null params make the
            // whole message the parameter text, e.g. {"event":"close"} is passed on as itself.
            params = (p == null || p == JSONObject.NULL) ? message : p.toString();
        } catch (JSONException | NullPointerException e) {
            sendIllegalEvent(null, message, "illegal json");
            return false;
        }
        if (TextUtils.isEmpty(event)) {
            sendIllegalEvent(null, params, "missing event");
            return false;
        }
        // Only object-shaped parameters are rewritten for the LAN server; arrays and plain strings
        // pass through untouched.
        if (lanIp != null && params.trim().startsWith("{")) {
            params = LANHelper.getLanString(params, lanIp, lanUid);
        }
        if (EVENT_NET_PROXY.equals(event)) {
            return netProxy(params);
        }
        boolean handled;
        try {
            handled = l.customizedLocalEvent(event, params);
        } catch (RuntimeException e) {
            Log.e(TAG, "customizedLocalEvent " + event, e);
            sendIllegalEvent(event, params, "error: " + e);
            return false;
        }
        if (!handled) {
            sendIllegalEvent(event, params, "unsupported event");
        }
        return handled;
    }

    /**
     * Returns true as soon as the request is issued; the page learns the outcome only through its
     * callbacks.
     */
    private boolean netProxy(String paramsJson) {
        JSONObject req;
        try {
            req = new JSONObject(paramsJson);
        } catch (JSONException e) {
            sendIllegalEvent(EVENT_NET_PROXY, paramsJson, "illegal json");
            return false;
        }
        final String url = req.optString("url");
        if (TextUtils.isEmpty(url)) {
            sendIllegalEvent(EVENT_NET_PROXY, paramsJson, "illegal parameter url");
            return false;
        }
        // Anything other than POST in any letter case, including a missing method, becomes GET.
        final String method = "POST".equalsIgnoreCase(req.optString("method")) ? "POST" : "GET";
        final String callBack = req.optString("callBack", null);
        // errorCallBack falls back to callBack; both may end up null, and callJs then sends
        // nothing.
        final String errorCallBack = req.optString("errorCallBack", callBack);

        // Parameters are layered so later sources win: uid, then token, then
        // CommonData.httpParams, then the page's data. For example, CommonData uid u1 combined
        // with data {"uid":"u2"} sends uid=u2. An empty uid or token, and null httpParams values,
        // are left out.
        Map<String, String> params = new HashMap<>();
        CommonData data = commonData;
        if (data != null) {
            if (!TextUtils.isEmpty(data.uid)) {
                params.put("uid", data.uid);
            }
            if (!TextUtils.isEmpty(data.token)) {
                params.put("token", data.token);
            }
            if (data.httpParams != null) {
                for (Map.Entry<String, String> en : data.httpParams.entrySet()) {
                    if (en.getValue() != null) {
                        params.put(en.getKey(), en.getValue());
                    }
                }
            }
        }
        JSONObject pageData = req.optJSONObject("data");
        if (pageData != null) {
            Iterator<String> keys = pageData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into text, so a nested object is sent as its
                // JSON.
                params.put(key, pageData.optString(key));
            }
        }

        String reqUrl = url;
        // The request goes to the LAN server unless LANHelper.containsUrl reports true for the
        // url; listeners and error replies still report the page's original url.
        if (lanIp != null && !LANHelper.containsUrl(url)) {
            reqUrl = LANHelper.getLanUrl(url, lanIp);
        }
        // HTTPS handling is requested only when CommonData enables it and the final address starts
        // with https.
        boolean useHttps = data != null && data.useHttps && reqUrl.startsWith("https");
        final long start = System.currentTimeMillis();
        CallBack cb = new CallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCacheSuccess(String result) {
            }

            @Override
            public void onSuccess(String result) {
                // Results arriving after release are dropped without touching the listener or the
                // page.
                if (released) {
                    return;
                }
                EkwJsBridgeListener l = listener;
                if (l != null) {
                    l.onNetProxySuccess(url, method, result, System.currentTimeMillis() - start);
                }
                callJs(callBack, result);
            }

            @Override
            public void onError(int status, Throwable ex) {
                if (released) {
                    return;
                }
                int code = status;
                // A ResultException supplies the code and the page-facing message; other failures
                // keep the HTTP status and use the exception's message, or an empty message when
                // there is no exception.
                String msg = ex == null ? "" : String.valueOf(ex.getMessage());
                if (ex instanceof ResultException) {
                    code = ((ResultException) ex).getCode();
                    msg = ((ResultException) ex).getToast();
                }
                EkwJsBridgeListener l = listener;
                if (l != null) {
                    l.onNetProxyFailed(url, method, code, msg, System.currentTimeMillis() - start);
                }
                JSONObject err = new JSONObject();
                try {
                    err.put("code", code);
                    err.put("msg", msg);
                    err.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callJs(errorCallBack, err.toString());
            }

            @Override
            public void onFinish() {
            }
        };
        // Set before the call, so a release that follows at once still cancels the request.
        proxyUsed = true;
        if ("POST".equals(method)) {
            HttpProxy.getInstance().post(reqUrl, this, params, useHttps, cb);
        } else {
            HttpProxy.getInstance().get(reqUrl, this, params, useHttps, cb);
        }
        return true;
    }

    /**
     * 在 UI 线程上调用网页函数 fn(data)
     */
    private void callJs(final String fn, final String data) {
        if (TextUtils.isEmpty(fn) || released || webViewBase == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    webViewBase.send(fn, data);
                }
            }
        };
        // Runs at once when already on the handler's thread and queues otherwise; the queued task
        // checks released again because release may happen in between.
        if (Looper.myLooper() == handler.getLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    /**
     * 注册到网页的对象
     */
    public class JsInterface {

        @JavascriptInterface
        public boolean postMessage(String message) {
            // Runs on the WebView's JavaScript thread, not the UI thread.
            return handleMessage(message);
        }
    }
}
