/*
 * Hosts one WebView and routes its loading. Page loads are rewritten to a LAN server when one is
 * set. Every sub-request passes through shouldInterceptRequest, which tries a local file, then the
 * LAN server, then the networking layer's client, and finally lets the WebView fetch it itself.
 * requestedUrl, loadedUrl and htmlData record the last load so reload can repeat it and callbacks
 * can report the caller's own address. send runs JavaScript on the main thread, and after
 * onDestroy every WebView call is skipped.
 */
package com.lanvifen.ekwplugins.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lanvifen.ekwplugins.utils.LANHelper;
import com.lanvifen.http.okgoclient.ConfigManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 承载 WebView 的容器：加载、向 JS 发送回调、局域网地址改写和本地资源映射
 */
public class EkwWebViewBase extends FrameLayout {

    private static final String TAG = "EkwWebViewBase";
    private static final String BLANK = "about:blank";
    /**
     * 可调用的 JS 函数名，如 fn、obj.fn
     */
    private static final Pattern JS_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    /**
     * Matches a scheme, a colon and a rest without whitespace, such as file: followed by a path;
     * HTML text fails at its opening '<' or at its first space.
     */
    private static final Pattern URL_LIKE = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*:\\S*$");

    private WebView webView;
    private EkwWebViewListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Once true it stays true; every WebView call checks it because the WebView is destroyed in
     * the same step.
     */
    private boolean destroyed;

    /**
     * 调用方给出的地址，和实际加载的地址（局域网下已改写），回调里换回前者
     */
    private String requestedUrl;
    private String loadedUrl;
    /**
     * HTML from the last loadData call; when it is non-null, reload repeats it instead of the URL
     * pair.
     */
    private String htmlData;

    private String localDomain;
    private String localResourcePath;
    private String lanIp;
    private String lanUid;

    public EkwWebViewBase(Context context) {
        super(context);
        init(context);
    }

    public EkwWebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EkwWebViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        // JavaScript must stay enabled for send and the bridge's interface to work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new InnerWebViewClient());
        webView.setWebChromeClient(new InnerChromeClient());
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebViewListener(EkwWebViewListener listener) {
        this.listener = listener;
    }

    /**
     * 本地资源映射：以 localDomain 开头的请求由 localResourcePath 下的同名文件应答
     */
    public void setLocalData(String localDomain, String localResourcePath) {
        this.localDomain = localDomain;
        this.localResourcePath = localResourcePath;
    }

    /**
     * 局域网模式：页面和资源地址改写到局域网服务器，资源带上 teaId=uid
     */
    public void setLanIp(String ip, String uid) {
        lanIp = LANHelper.checkIpValid(ip) ? ip : null;
        lanUid = uid;
    }

    /**
     * 加载网址；url 为空时清空页面（不算一次加载）
     */
    public void loadURL(String url) {
        if (destroyed) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // The URL pair is left as it was, so a later reload that finds about:blank loads the
            // last real URL again.
            webView.loadUrl(BLANK);
            return;
        }
        requestedUrl = url;
        // The page address gets no teaId; only sub-resources in shouldInterceptRequest carry
        // lanUid.
        loadedUrl = toLanUrl(url, null);
        // Clearing htmlData makes reload follow the URL path.
        htmlData = null;
        if (listener != null) {
            // The listener sees the caller's url, not the LAN-rewritten one.
            listener.onLoadStart(this, url);
        }
        webView.loadUrl(loadedUrl);
    }

    /**
     * 加载非 http 内容：file:// 等地址按地址加载，否则当作 HTML 文本
     */
    public void loadData(String data) {
        if (destroyed || data == null) {
            return;
        }
        if (URL_LIKE.matcher(data).matches()) {
            loadURL(data);
            return;
        }
        requestedUrl = null;
        loadedUrl = null;
        htmlData = data;
        if (listener != null) {
            listener.onLoadStart(this, null);
        }
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    /**
     * 重新加载；页面已被清空（超时）时重新加载最后一次请求的内容
     */
    public void reload() {
        if (destroyed) {
            return;
        }
        // reload has three cases, in order: repeat the stored HTML; reload the last loaded URL
        // when the view shows nothing or about:blank, e.g. after loadURL(null); otherwise let the
        // WebView reload its current page, which may be one reached by navigation.
        String current = webView.getUrl();
        if (listener != null) {
            listener.onLoadStart(this, requestedUrl != null ? requestedUrl : current);
        }
        if (htmlData != null) {
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
        } else if (loadedUrl != null && (current == null || BLANK.equals(current))) {
            webView.loadUrl(loadedUrl);
        } else {
            webView.reload();
        }
    }

    public void stopLoad() {
        if (!destroyed) {
            webView.stopLoading();
        }
    }

    /**
     * 调用网页的 JS 函数 jsFn()，函数不存在时不做任何事
     */
    public void send(String jsFn) {
        send(jsFn, null);
    }

    /**
     * 调用网页的 JS 函数 jsFn(data)，data 以字符串传入（JSON 由网页自行解析）
     */
    public void send(String jsFn, String data) {
        // Only a plain or dotted identifier passes, so jsFn enters the script as a name:
        // "app.onResult" passes, while "alert(1)" and "a b" are refused and logged.
        if (jsFn == null || !JS_NAME.matcher(jsFn).matches()) {
            Log.w(TAG, "send: illegal js function name " + jsFn);
            return;
        }
        // quote turns the data into a JS string literal, e.g. {"a":1} becomes "{\"a\":1}", so the
        // page always gets one string argument; null data calls the function with no arguments.
        String arg = data == null ? "" : JSONObject.quote(data);
        // The typeof check makes a missing function a no-op, and the try/catch logs a throwing
        // handler to the page console instead of letting the error escape.
        final String script = "try{if(typeof " + jsFn + "==='function'){" + jsFn + "(" + arg
                + ");}}catch(e){console.error(e);}";
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Checked again because the task may run after onDestroy.
                if (!destroyed) {
                    webView.evaluateJavascript(script, null);
                }
            }
        });
    }

    public void clearData() {
        if (!destroyed) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
        }
    }

    public void onPause() {
        if (!destroyed) {
            webView.onPause();
        }
    }

    public void onResume() {
        if (!destroyed) {
            webView.onResume();
        }
    }

    public void onDestroy() {
        if (destroyed) {
            return;
        }
        // Marked first so any runnable still running or posted later skips the WebView; queued
        // runnables are then dropped, and the WebView is stopped and detached from this layout
        // before it is destroyed.
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
        webView.stopLoading();
        removeView(webView);
        webView.destroy();
    }

    public boolean canGoBack() {
        return !destroyed && webView.canGoBack();
    }

    public void back() {
        if (!destroyed) {
            webView.goBack();
        }
    }

    /**
     * Lets EkwJsBridge skip removeJavascriptInterface on a destroyed view.
     */
    boolean isDestroyed() {
        return destroyed;
    }

    private void runOnMain(Runnable r) {
        // Runs inline on the main thread, so a main-thread caller of send has the script evaluated
        // before send returns; other threads queue through mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private String toLanUrl(String url, String teaId) {
        // The url is returned unchanged when LAN mode is off, when it is null, or when
        // LANHelper.containsUrl reports true; teaId is null for page loads and lanUid for
        // sub-resources.
        if (lanIp == null || url == null || LANHelper.containsUrl(url)) {
            return url;
        }
        return LANHelper.getLanUrl(url, lanIp, teaId);
    }

    /**
     * 回调里把实际加载的地址换回调用方给出的地址
     */
    private String reportUrl(String url) {
        // Only an exact match with the last loaded address is mapped back; pages reached by
        // navigation are reported as they are, and after loadData loadedUrl is null, so nothing is
        // mapped.
        if (url != null && loadedUrl != null && url.equals(loadedUrl)) {
            return requestedUrl;
        }
        return url;
    }

    private WebResourceResponse localResponse(String url) {
        // Mapping is off unless both settings are non-empty.
        if (TextUtils.isEmpty(localDomain) || TextUtils.isEmpty(localResourcePath) || !url.startsWith(localDomain)) {
            return null;
        }
        // The rest of the url after the domain, minus any query or fragment, names a file under
        // localResourcePath: localDomain + "js/a.js?v=2" serves localResourcePath/js/a.js.
        String path = url.substring(localDomain.length());
        int cut = path.indexOf('?');
        if (cut < 0) {
            cut = path.indexOf('#');
        }
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        File file = new File(localResourcePath, path);
        try {
            // 只应答本地资源目录之内的文件
            String base = new File(localResourcePath).getCanonicalPath() + File.separator;
            // Comparing canonical paths rejects names that climb out of the directory, e.g. "../x"
            // resolves outside base and gives null; base ends with a separator, so a sibling
            // directory sharing the prefix does not pass.
            if (!file.isFile() || !file.getCanonicalPath().startsWith(base)) {
                return null;
            }
            String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            // Unknown extensions are served as application/octet-stream with no encoding; the
            // opened stream is left for the WebView to read.
            return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, null, new FileInputStream(file));
        } catch (IOException e) {
            Log.w(TAG, "local resource " + file + ": " + e);
            // An I/O failure during the checks falls through to the next source, as a missing file
            // does.
            return null;
        }
    }

    /**
     * 从局域网服务器取资源；取不到时返回 null，由 WebView 按原地址加载
     */
    private WebResourceResponse lanResponse(String lanUrl, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(lanUrl).openConnection();
            // Timeouts are in milliseconds: 10 s to connect and 30 s to read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (headers != null) {
                for (Map.Entry<String, String> en : headers.entrySet()) {
                    conn.setRequestProperty(en.getKey(), en.getValue());
                }
            }
            int code = conn.getResponseCode();
            // Redirects and codes outside 100 to 599 return null because WebResourceResponse does
            // not accept such status codes; the WebView then loads the original address.
            if (code < 100 || code > 599 || (code >= 300 && code < 400)) {
                conn.disconnect();
                return null;
            }
            String mime = "application/octet-stream";
            String encoding = null;
            String contentType = conn.getContentType();
            if (contentType != null) {
                // Splits the Content-Type, e.g. "text/html; charset=UTF-8" gives mime text/html
                // and encoding UTF-8; without the header the body is treated as octet-stream.
                String[] parts = contentType.split(";");
                mime = parts[0].trim();
                for (int i = 1; i < parts.length; i++) {
                    String p = parts[i].trim();
                    if (p.toLowerCase().startsWith("charset=")) {
                        encoding = p.substring(8);
                    }
                }
            }
            Map<String, String> respHeaders = new HashMap<>();
            for (Map.Entry<String, List<String>> en : conn.getHeaderFields().entrySet()) {
                // The status line appears under a null key and is left out; only the first value
                // of a repeated header is kept.
                if (en.getKey() != null && en.getValue() != null && !en.getValue().isEmpty()) {
                    respHeaders.put(en.getKey(), en.getValue().get(0));
                }
            }
            // Error responses are still passed on, with their body read from the error stream.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // WebResourceResponse requires a non-empty reason phrase, so an empty one becomes OK.
            String reason = TextUtils.isEmpty(conn.getResponseMessage()) ? "OK" : conn.getResponseMessage();
            return new WebResourceResponse(mime, encoding, code, reason, respHeaders, in);
        } catch (IOException e) {
            Log.w(TAG, "lan resource " + lanUrl + ": " + e);
            if (conn != null) {
                conn.disconnect();
            }
            return null;
        }
    }

    /**
     * 网络层的设置把地址指向别处时（ConfigManager），页面和资源经网络层的客户端取得
     */
    private WebResourceResponse serverResponse(WebResourceRequest request) {
        HttpUrl url = HttpUrl.parse(request.getUrl().toString());
        // Only GET requests that ConfigManager.isPointedAtServer accepts are fetched here;
        // everything else returns null and goes to the default loader.
        if (!"GET".equalsIgnoreCase(request.getMethod()) || !ConfigManager.isPointedAtServer(url)) {
            return null;
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (request.getRequestHeaders() != null) {
            for (Map.Entry<String, String> en : request.getRequestHeaders().entrySet()) {
                builder.header(en.getKey(), en.getValue());
            }
        }
        try {
            // A blocking call, which the WebView tolerates here because shouldInterceptRequest is
            // called off the main thread.
            Response response = ConfigManager.getInstance().getOkHttpClient().newCall(builder.build()).execute();
            MediaType type = response.body().contentType();
            Map<String, String> headers = new HashMap<>();
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }
            String reason = TextUtils.isEmpty(response.message()) ? "OK" : response.message();
            // Content type and charset come from the response body; without a content type the
            // body is served as octet-stream.
            return new WebResourceResponse(type == null ? "application/octet-stream" : type.type() + "/" + type.subtype(),
                    type == null || type.charset() == null ? null : type.charset().name(),
                    response.code(), reason, headers, response.body().byteStream());
        } catch (IOException e) {
            Log.w(TAG, "server resource " + url + ": " + e);
            return null;
        }
    }

    private class InnerWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String lanUrl = toLanUrl(url, null);
            // When LAN mode changes the address, the rewritten one is loaded and returning true
            // cancels the original; otherwise the WebView navigates normally.
            if (lanUrl != null && !lanUrl.equals(url)) {
                view.loadUrl(lanUrl);
                return true;
            }
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // Sources are tried in order: a local file, the LAN server, the networking layer's
            // client, then the WebView's own loading.
            WebResourceResponse local = localResponse(url);
            if (local != null) {
                return local;
            }
            // Main-frame loads are left to the rewriting in loadURL and shouldOverrideUrlLoading;
            // only sub-resource GETs go to the LAN server, with teaId set to lanUid.
            if (lanIp != null && "GET".equalsIgnoreCase(request.getMethod()) && !request.isForMainFrame()) {
                String lanUrl = toLanUrl(url, lanUid);
                if (lanUrl != null && !lanUrl.equals(url)) {
                    // Once a LAN address is built, its result is returned even when null, so a
                    // failed LAN fetch goes back to the WebView's original request without trying
                    // serverResponse.
                    return lanResponse(lanUrl, request.getRequestHeaders());
                }
            }
            WebResourceResponse served = serverResponse(request);
            if (served != null) {
                return served;
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (listener != null) {
                // Addresses in these callbacks pass through reportUrl, so the listener sees the
                // caller's url.
                listener.onPageStarted(EkwWebViewBase.this, reportUrl(url));
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (listener != null) {
                listener.onPageFinished(EkwWebViewBase.this, reportUrl(url));
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (listener != null) {
                listener.onReceivedError(EkwWebViewBase.this, errorCode, description, reportUrl(failingUrl));
            }
        }
    }

    private class InnerChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (listener != null) {
                // Progress values are forwarded unchanged, from 0 to 100.
                listener.onProgressChanged(EkwWebViewBase.this, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (listener != null) {
                listener.onReceiveTitle(EkwWebViewBase.this, title);
            }
        }
    }
}
