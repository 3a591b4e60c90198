/*
 * Hosts a web page in an activity and links it to a JavaScript bridge. onCreate reads the intent
 * extras, then runs setContentXML, initViews, setupData and loadContent in that order. loadContent
 * builds the URL with generateUrlWithLocalData, creates the bridge through setJsInterface and
 * starts loading. Web view callbacks show or hide the loading and reload views and start or stop a
 * 30-second timeout on the shared uiHandler. Page events reach customizedLocalEvent; its openView
 * case uses buildOpenViewIntent to start another page activity, and afterOpenView then sends the
 * callback and may finish this one. The cache manager, commonData and default class name are
 * static and shared by every instance.
 */
package com.lanvifen.wisdom.teacher.activity.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.ekwplugins.data.EkwColorData;
import com.lanvifen.ekwplugins.data.EkwH5CacheReqData;
import com.lanvifen.ekwplugins.data.EkwH5OpenViewData;
import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.ekwplugins.jsbridge.EkwJsBridgeListener;
import com.lanvifen.ekwplugins.jsbridge.EkwWebViewBase;
import com.lanvifen.ekwplugins.jsbridge.EkwWebViewListener;
import com.lanvifen.ekwplugins.utils.EkwH5CacheManager;
import com.lanvifen.ekwplugins.utils.LANHelper;
import com.lanvifen.ekwplugins.utils.StatusBarUtil;
import com.lanvifen.wisdom.teacher.MyApplication;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.analytics.UmengTracker;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.lanvifen.wisdom.teacher.utils.NetworkUtils;
import com.lanvifen.wisdom.teacher.utils.SpUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Subclasses can override setContentXML, againLoadView and the empty onPageLoadStarted,
 * onPageLoadStopped, onProgressBar and onReceiveTitle hooks; the web view listener calls the last
 * four.
 */
@SuppressWarnings("WeakerAccess")
public class EkwWebBaseAct extends NetWorkAct implements EkwJsBridgeListener {

    /**
     * Created anew by setJsInterface each time loadContent runs, and released in onDestroy.
     */
    protected EkwJsBridge jsBridge;
    /**
     * Looked up from R.id.common_wv; when the layout lacks it, loadContent returns early and most
     * callbacks skip their web view work.
     */
    protected EkwWebViewBase webView;

    /**
     * Reset to null in initViews and set by loadContent; onPageFinished compares against it to
     * tell the main page apart from other loads.
     */
    protected String mainUrl;

    /**
     * 是否使用新版样式和逻辑，是否为true由外界传入
     */
    protected boolean newJsType;

    /**
     * Set in onPause and never cleared, so onResume sends jsPageShow only after at least one
     * pause.
     */
    protected boolean paused = false;
    /**
     * When true, the back key finishes the activity; when false, the key is passed to the page as
     * "goback". Intents from buildOpenViewIntent set it false.
     */
    protected boolean gobackKeyEnabled = true;
    /**
     * Set just before an opened view starts; onStart reads it once on return and then clears it.
     */
    protected boolean returnedFromOpenView;
    /**
     * Read from the "openViewFinish" extra; buildOpenViewIntent sets that extra to the negation of
     * openViewData.retain.
     */
    private boolean finishOnOpenView;

    /**
     * 主loading界面
     */
    protected View loadingView;
    /**
     * 重新加载loading界面
     */
    protected View againLoadingView;
    protected ImageView loadingImageView;
    protected TextView reloadHintView;

    protected View titleBgView;
    protected TextView titleTextView;
    protected ImageView titleLeftImageView;
    protected TextView titleRightTextView;
    private View dividerView;

    /**
     * 本地缓存管理器
     */
    private static EkwH5CacheManager localCacheManager;
    /**
     * 是否为外部链接 url
     */
    private boolean urlOutside;

    /**
     * Parsed in onCreate from the "openViewJson" extra. It supplies the URL and its parameters,
     * full screen, the local title bar and the refresh-on-return flag.
     */
    private EkwH5OpenViewData openViewData;

    /**
     * Static and shared: its uid, token and httpParams are appended to non-outside URLs and handed
     * to every bridge. When it is null, nothing is appended.
     */
    protected static EkwJsBridge.CommonData commonData;

    /**
     * 网络连接超时定时器任务是否已激活
     */
    private boolean loadTimerActive = false;
    /**
     * 标记整个加载是否有错误发生（网络错误）
     */
    private boolean loadNoError = true;
    /**
     * 处理UI线程Handler
     */
    private Handler uiHandler;

    /**
     * 默认的 Activity，当 openView 没有指定 className 时，使用此默认值
     */
    protected static String defaultWebActClassName;


    /**
     * 取消超时自定义
     */
    private void cancelLoadTimer() {
        // The flag keeps removal and posting paired, so a cancel with no pending timer does
        // nothing.
        if (loadTimerActive) {
            uiHandler.removeCallbacks(loadTimeoutRunnable);
            loadTimerActive = false;
        }
    }

    /**
     * 递归调用
     *
     * @param dir 文件夹
     */
    private static void deleteDirRecursion(File dir) {
        // A file is renamed to its own path plus the current milliseconds and then deleted under
        // that new name.
        if (dir.isFile()) {
            File to = new File(dir.getAbsolutePath() + System.currentTimeMillis());
            dir.renameTo(to);
            to.delete();
        } else if (dir.isDirectory()) {
            // listFiles returns null when the directory can't be listed; that case is handled like
            // an empty directory and a direct delete is attempted.
            File[] subFiles = dir.listFiles();
            if (subFiles == null || subFiles.length == 0) {
                dir.delete();
            } else {
                // Children are removed first because File.delete only removes empty directories.
                for (File f : subFiles) {
                    deleteDirRecursion(f);
                }
                dir.delete();
            }
        }
    }

    /**
     * 根据传入参数设置URL
     *
     * @param src 源地址
     * @param data 参数
     * @return URL
     */
    public static String generateUrlWithLocalData(String src, Map<String, String> data) {
        // A null source gives null; loadContent only calls this after checking that the URL has
        // more than 4 characters.
        if (src == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(src);
        // Picks the separator. "a.html?x=1" becomes "a.html?x=1&", "a.html?" is left as is, and
        // "a.html" becomes "a.html?".
        if (src.contains("?")) {
            char c = src.charAt(src.length() - 1);
            if (c != '&') {
                sb.append('&');
            }
        } else {
            sb.append('?');
        }
        // Keys are skipped when "key=" already appears anywhere in src. Values are URL-encoded as
        // UTF-8, so {k:"a b"} adds "k=a+b&".
        if (data != null && data.size() > 0) {
            for (Map.Entry<String, String> en : data.entrySet()) {
                try {
                    if (!src.contains(en.getKey() + "=")) {
                        sb.append(String.format("%s=%s", en.getKey(), URLEncoder.encode(en.getValue(), "UTF-8")));
                        sb.append("&");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // uid, token and each httpParams entry are appended unencoded, and only when non-empty and
        // not already present in src.
        if (commonData != null) {
            if (commonData.uid != null && commonData.uid.length() > 0 && !src.contains("uid=")) {
                sb.append("uid=");
                sb.append(commonData.uid);
                sb.append("&");
            }
            if (!src.contains("token=") && commonData.token != null && commonData.token.length() > 0) {
                sb.append("token=");
                sb.append(commonData.token);
                sb.append("&");
            }
            if (commonData.httpParams != null) {
                for (Map.Entry<String, String> en : commonData.httpParams.entrySet()) {
                    String en_key = en.getKey() + "=";
                    String en_val = en.getValue();
                    if (!src.contains(en_key) && en_val != null && en_val.length() > 0) {
                        sb.append(en_key);
                        sb.append(en.getValue());
                        sb.append("&");
                    }
                }
            }
        }

        // Drops a trailing '?' or '&'. For example, "p.html" with no data and no commonData goes
        // "p.html?" to "p.html".
        String retUrl = sb.toString();
        if (retUrl.length() > 0) {
            char c = retUrl.charAt(retUrl.length() - 1);
            if (c == '?' || c == '&') {
                retUrl = retUrl.substring(0, retUrl.length() - 1);
            }
        }

        return retUrl;
    }

    /**
     * 通过反射获取默认的 WebAct 类
     *
     * @return Class< ? >
     */
    private static Class<?> getDefaultWebActClass() {
        // Falls back to this class when no name is set or the named class can't be loaded.
        Class<?> clazz = EkwWebBaseAct.class;

        if (defaultWebActClassName != null) {
            try {
                clazz = Class.forName(defaultWebActClassName);
            } catch (ClassNotFoundException e) {
                clazz = EkwWebBaseAct.class;
            }
        }

        return clazz;
    }

    /**
     * Null-safe, case-insensitive equality: two nulls are equal, and one null is never equal to a
     * string.
     */
    private static boolean isStringEqual(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        }
        if (s1 == null && s2 != null || s2 == null && s1 != null) {
            return false;
        }
        return s1.equalsIgnoreCase(s2);
    }

    /**
     * Either URL may arrive encoded or plain, so a raw case-insensitive match is tried first and
     * then both sides are decoded. "a%20b" and "a b" match after decoding.
     */
    private static boolean isUrlsEqual(String url1, String url2) {
        if (url1 == null && url2 == null) {
            return true;
        }
        if (url1 == null && url2 != null || url2 == null && url1 != null) {
            return false;
        }

        // 有可能是编码前或者编码后的字符串
        if (url1.equalsIgnoreCase(url2)) { //没有编码
            return true;
        }

        try {
            String decodeurl1 = URLDecoder.decode(url1, "UTF-8");// 针对url1编码过
            String decodeurl2 = URLDecoder.decode(url2, "UTF-8");
            return isStringEqual(decodeurl1, decodeurl2);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An encoding failure counts as not equal.
            return false;
        }
    }

    /**
     * 初始化OpenView
     *
     * @param paramStr openView json
     */
    private void jsOpenView(String paramStr) {
        // Nothing happens when the intent is null: no flag is set and no callback is sent. The
        // JSON is parsed again here only to read callBack.
        Intent intent = buildOpenViewIntent(paramStr, this);
        EkwH5OpenViewData openViewData = JsonHelper.parse(paramStr, EkwH5OpenViewData.class);
        if (intent != null) {
            // Set before starting, so the onStart that follows the return can reload and send
            // gobackCB.
            returnedFromOpenView = true;
            startActivity(intent);
            afterOpenView(openViewData.callBack);
        }
    }

    /**
     * 加载内容页
     */
    private void loadContent() {
        if (webView == null) {
            return;
        }

        // With openViewData present, the URL and extra data come from it; otherwise the plain
        // "url" extra is used. URLs of 4 characters or fewer leave mainUrl null, so nothing loads.
        // Outside URLs are used unchanged.
        if (openViewData == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String url = extras.getString("url");
                if (url != null && url.length() > 4) {
                    mainUrl = urlOutside ? url : generateUrlWithLocalData(url, null);
                }
            }
        } else {
            String url = openViewData.url;
            if (url != null && url.length() > 4) {
                mainUrl = urlOutside ? url : generateUrlWithLocalData(url, openViewData.data);
            }
        }

        if (mainUrl != null) {

            // The bridge is attached before loading so the page can reach "jscomm" from its first
            // script.
            setJsInterface("jscomm");
            // "http" also matches "https". Any other string is passed to loadData as page content
            // rather than as an address.
            if (mainUrl.startsWith("http")) {
                webView.loadURL(mainUrl);
            } else {
                webView.loadData(mainUrl);
            }
        }
    }

    /**
     * 启动超时自定义
     */
    private void startLoadTimer() {
        // Restarts the timer instead of stacking a second delayed task.
        if (loadTimerActive) {
            cancelLoadTimer();
        }

        // 30000 ms, which is 30 seconds, before loadTimeoutRunnable stops the load.
        uiHandler.postDelayed(loadTimeoutRunnable, 30000L);
        loadTimerActive = true;
    }

    /**
     * 处理OpenView回调和是否结束当前页面
     *
     * @param cbString 回调名
     */
    protected void afterOpenView(final String cbString) {
        // The page is being left, so a pending timeout must not fire on it.
        cancelLoadTimer();
        // The callback goes out 500 ms later with an empty argument; webView is checked when the
        // task runs because it may have been destroyed by then.
        if (!TextUtils.isEmpty(cbString) && cbString.length() > 0) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.send(cbString, "");
                    }
                }
            }, 500);
        }

        // Runs after startActivity, so the new activity is already launched when this one closes.
        if (finishOnOpenView) {
            finish();
        }
    }

    /**
     * 重新加载界面
     */
    protected void againLoadView() {
        // Called from the reload view's click listener after stopLoad; subclasses may replace the
        // plain reload.
        webView.reload();
    }

    /**
     * Returns true for handled events and false otherwise. openView, getLocalCache and setNaviBar
     * are posted with runOnUiThread since they touch views or the web view; the other cases run on
     * the caller's thread.
     */
    @Override
    public boolean customizedLocalEvent(String event, final String json) {
        boolean result = true;
        switch (event) {
            case "openView":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jsOpenView(json);
                    }
                });
                break;
            case "goback":
                finish();
                break;
            case "html_failure":
                onLoadFailed(json);
                break;
            // Stores key and value with the request's cover and persistent flags; it is ignored
            // when no cache manager exists.
            case "setLocalCache":
                if (localCacheManager != null) {
                    EkwH5CacheReqData reqData = JsonHelper.parse(json, EkwH5CacheReqData.class);
                    localCacheManager.setData(
                            reqData.key, reqData.value, reqData.cover, reqData.persistent);
                }
                break;
            // Replies to the page's callBack with the stored value for key; no reply is sent when
            // callBack is null.
            case "getLocalCache":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EkwH5CacheReqData.GetDataReq reqData = JsonHelper.parse(json, EkwH5CacheReqData.GetDataReq.class);
                        if (reqData.callBack != null && localCacheManager != null) {
                            webView.send(reqData.callBack, localCacheManager.getData(reqData.key));
                        }
                    }

                });

                break;
            // Colors the status bar from the RGB values (alpha is ignored) and switches it to dark
            // mode when StatusBarUtil.isDarkColor reports a dark color.
            case "setNaviBar":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EkwColorData colorData = JsonHelper.parse(json, EkwColorData.class);
                        if (colorData != null) {
                            int[] color = new int[]{colorData.getRed(), colorData.getGreen(), colorData.getBlue()};
                            StatusBarUtil.setStatusBarColorLightMode(EkwWebBaseAct.this, Color.rgb(colorData.getRed(), colorData.getGreen(), colorData.getBlue()));
                            if (StatusBarUtil.isDarkColor(color)) {
                                StatusBarUtil.StatusBarDarkMode(EkwWebBaseAct.this, StatusBarUtil.StatusBarLightMode(EkwWebBaseAct.this));
                            }
                        }
                    }
                });
                break;
            // The raw JSON is passed unchanged to the analytics tracker.
            case "statisticalEvent":
                UmengTracker.reportEvent(this, json);
                break;
            // Unknown events return false so the bridge can treat them as unhandled.
            default:
                result = false;
                break;
        }

        return result;
    }

    @Override
    public void initViews() {
        // IDs missing from the layout leave fields null; later code null-checks most of them.
        webView = findViewById(R.id.common_wv);
        loadingView = findViewById(R.id.loading_view);
        againLoadingView = findViewById(R.id.again_loading_view);
        loadingImageView = findViewById(R.id.loading_iv);
        reloadHintView = findViewById(R.id.tv_reload_hint);

        titleBgView = findViewById(R.id.title_bg);
        dividerView = findViewById(R.id.iv_divider);
        titleTextView = findViewById(R.id.title_tv_title);
        titleLeftImageView = findViewById(R.id.title_iv_left);
        titleRightTextView = findViewById(R.id.title_tv_rigth);

        // Cleared here so that only loadContent decides what gets loaded.
        mainUrl = null;

        if (titleLeftImageView != null) {
            titleLeftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // new Handler() binds to the calling thread's looper; called from onCreate, that is the
        // main thread. The timeout and delayed callbacks post to it.
        if (uiHandler == null) {
            uiHandler = new Handler();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered with the application here and removed again in onDestroy.
        MyApplication.getInstance().addWebActivity(this);

        String openViewJson = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            openViewJson = extras.getString("openViewJson");
            // Defaults to true only when extras exist; an intent with no extras leaves newJsType
            // false.
            newJsType = extras.getBoolean("newJsType", true);
            finishOnOpenView = extras.getBoolean("openViewFinish", false);
            gobackKeyEnabled = extras.getBoolean("newJsGobackKey", true);

            openViewData = JsonHelper.parse(openViewJson, EkwH5OpenViewData.class);

            urlOutside = extras.getBoolean("key_url_outside", false);
        }

        returnedFromOpenView = false;

        // 如果设置了全屏，全屏代码要在页面加载前执行
        if (openViewData != null && openViewData.fullScreen) { //全屏
            // The window flag is set before setContentView runs below.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Created once and rooted in the app files directory, so every web activity reads and
        // writes the same cache.
        if (localCacheManager == null) { //同一个缓存管理器
            localCacheManager = new EkwH5CacheManager(getFilesDir());
        }
        // Order matters: the layout must exist before views are found, setupData uses those views,
        // and loadContent needs both the listener and the handler.
        setContentXML();
        initViews();
        setupData();
        loadContent();
    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().removeWebActivity(this);

        super.onDestroy();

        try {
            if (webView != null) {
                // After the web view is cleared and destroyed, the "app_webview" directory beside
                // the cache directory is deleted. Any exception is caught so destruction
                // continues.
                webView.clearData();
                webView.onDestroy();

                File file = new File(getCacheDir().getParent(), "app_webview");
                deleteDirRecursion(file);
            }

            if (jsBridge != null) {
                jsBridge.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key cancels the timer and is always consumed. After a load error the activity
        // finishes even in page-driven mode, because the page may not have loaded to handle
        // "goback".
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelLoadTimer();
            if (gobackKeyEnabled || !loadNoError) {
                finish();
            } else {
                webView.send("goback");
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reached from the "html_failure" page event; it is posted to the UI thread and shows the
     * reload view with the given hint.
     */
    public void onLoadFailed(final String hint) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (reloadHintView != null) {
                    reloadHintView.setText(hint);
                }
                if (againLoadingView != null) {
                    againLoadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Empty network proxy callbacks that subclasses may override.
     */
    @Override
    public void onNetProxyFailed(String url, String type, int code, String reason, long cost) {
    }

    @Override
    public void onNetProxySuccess(String url, String type, String data, long cost) {
    }

    public void onPageLoadStarted(String url) {
    }

    public void onPageLoadStopped(String url) {
    }

    public void onProgressBar(int progress) {
    }

    public void onReceiveTitle(String title) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (webView != null) {
            webView.onPause();
            // Tells the page it was hidden; onResume sends jsPageShow to match.
            webView.send("jsPageHide", "");
        }

        if (jsBridge != null) {
            jsBridge.onBackground();
        }

        // Only when finishing, every pending runnable on the handler is dropped, including the
        // timeout and the delayed openView callback.
        if (isFinishing() && uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            if (paused) {
                // Skipped on the first resume, which follows creation rather than a pause.
                webView.send("jsPageShow", "");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads only when the launching data asked for needRefresh; gobackCB is sent on every
        // return from an opened view.
        if (webView != null && openViewData != null && openViewData.needRefresh && returnedFromOpenView) {
            webView.reload();
        }

        if (webView != null && returnedFromOpenView) {
            webView.send("gobackCB");
        }

        // Cleared so a later onStart, not caused by an opened view, does not repeat the reload or
        // the callback.
        returnedFromOpenView = false;
    }

    /**
     * 初始化布局文件
     */
    protected void setContentXML() {
        // Overrides must supply a layout with the IDs that initViews looks up.
        setContentView(R.layout.activity_base_web);
    }

    /**
     * 设置JSInterface
     *
     * @param interfaceName interface名
     */
    public void setJsInterface(String interfaceName) {
        // Outside URLs get a bridge with a null web view, so their pages are not connected to it;
        // commonData is set statically for every bridge.
        jsBridge = new EkwJsBridge(this, uiHandler, urlOutside ? null : webView, interfaceName); //外部链接不接入JS桥
        EkwJsBridge.setCommData(commonData);
        jsBridge.setListener(this);
        // When the LAN IP is valid, the stored uid goes to both the bridge and the web view
        // together with that IP.
        if (LANHelper.checkIpValid(LANHelper.LAN_IP)) {
            String uid = SpUtils.getString("sp_user_uid", "");
            jsBridge.setLanIp(LANHelper.LAN_IP, uid);
            webView.setLanIp(LANHelper.LAN_IP, uid);
        }
    }

    /**
     * <功能描述> 设置标题左按钮的图片
     *
     * @param resId 图片资源id
     */
    protected void setLeftIC(int resId) {
        if (titleLeftImageView == null) {
            return;
        }
        titleLeftImageView.setVisibility(View.VISIBLE);
        titleLeftImageView.setImageResource(resId);
    }

    /**
     * 设置新样式和老样式一致
     */
    public void setLocalTitle(){
        // Runs only when openViewData asks for a local title bar. A dark color switches the status
        // bar to dark mode; a light color or no color shows the divider. The title background
        // keeps the color's alpha.
        if ((openViewData != null) && openViewData.localTitleBar) {
            EkwColorData colorData = openViewData.naviBarColor;
            if (colorData != null) {
                int[] color = new int[]{colorData.getRed(), colorData.getGreen(), colorData.getBlue()};
                StatusBarUtil.setStatusBarColorLightMode(EkwWebBaseAct.this, Color.rgb(colorData.getRed(), colorData.getGreen(), colorData.getBlue()));
                if (StatusBarUtil.isDarkColor(color)) {
                    StatusBarUtil.StatusBarDarkMode(EkwWebBaseAct.this, StatusBarUtil.StatusBarLightMode(EkwWebBaseAct.this));
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
                setTitleBgColor(Color.argb(
                        colorData.getAlpha(),
                        colorData.getRed(),
                        colorData.getGreen(),
                        colorData.getBlue()));
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
            setTitleText(openViewData.title);
            setLeftIC(R.drawable.back_black_normal);
        }
    }

    /**
     * 设置标题栏背景颜色
     *
     * @param color 背景颜色值
     */
    protected void setTitleBgColor(int color) {
        // The status bar is recolored only on API 23 or higher, while the title background is
        // always set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setStatusBarColorLightMode(this, color);
        }
        titleBgView.setBackgroundColor(color);
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    protected void setTitleText(String title) {
        if (titleTextView == null) {
            return;
        }
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(title);
    }

    /**
     * 初始化ActivityUI实例和数据
     */
    @Override
    public void setupData() {
        super.setupData();

        // A local title bar replaces the page-driven style, so newJsType is forced false before
        // the checks below.
        if (openViewData != null && openViewData.localTitleBar) {
            //如果用本地titleBar数据，不再使用新版JS样式和交互
            newJsType = false;
        }

        // In the old style a native bar sits on top, so the web container's top margin is set to
        // the bar height to keep the page below it.
        if (!newJsType) {
            View webContainer = findViewById(R.id.fl_web);
            if (webContainer != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webContainer.getLayoutParams();
                lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.top_bar_height);
            }

            setLocalTitle();
        }

        // The loading drawable is assumed to be an AnimationDrawable and is started here;
        // onPageFinished hides the view that holds it.
        if (loadingImageView != null) {
            loadingImageView.setImageResource(R.drawable.load_anim_web);
            AnimationDrawable ad = (AnimationDrawable) loadingImageView.getDrawable();
            ad.start();
        }

        if (webView != null) {

            webView.setWebViewListener(new EkwWebViewListener() {
                @Override
                public void onLoadStart(ViewGroup view, String title) {
                    LogUtils.logVerbose(tag, "===>onLoadStart");
                    // In the new style the title bar shows while the load for mainUrl is starting,
                    // and it is hidden again when the main page finishes without error.
                    if (title != null && title.equalsIgnoreCase(mainUrl) && newJsType && titleBgView != null) {
                        titleBgView.setVisibility(View.VISIBLE);
                    }
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    startLoadTimer();
                }

                @Override
                public void onPageFinished(ViewGroup view, String url) {
                    LogUtils.logVerbose(tag, "===>onPageFinished");
                    LogUtils.logDebug(tag, "onPageFinished===> mMainUrl=" + mainUrl + " url=" + url);

                    //主页面加载结束时关闭Loading
                    if (urlOutside || (url != null &&
                            (mainUrl == null ||
                                    mainUrl != null && isUrlsEqual(url, mainUrl)))) {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                        //只有网络正常状态NoError=true的情况下，才关闭重新加载界面,否则在onReceivedError中显示重新加载界面
                        if (loadNoError) {
                            if (againLoadingView != null) {
                                againLoadingView.setVisibility(View.GONE);
                            }
                            //titlebar状态, 网络正常状态下，才进行的隐藏
                            if (newJsType && titleBgView != null) {
                                titleBgView.setVisibility(View.GONE);
                            }
                        }
                    }

                    //无网络
                    if (!NetworkUtils.checkNetwork(EkwWebBaseAct.this)) {
                        if (againLoadingView != null) {
                            againLoadingView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Every finished load cancels the timeout and calls the hook, whether or not
                    // it was the main page.
                    cancelLoadTimer();
                    onPageLoadStopped(url);
                }

                @Override
                public void onPageStarted(ViewGroup view, String url) {
                    LogUtils.logVerbose(tag, "===> onPageStarted");
                    onPageLoadStarted(url);
                    // The flag is reset at each page start; only onReceivedError sets it false
                    // again.
                    loadNoError = true;
                }

                @Override
                public void onProgressChanged(ViewGroup view, int newProgress) {
                    LogUtils.logVerbose(tag, "onProgressChanged===>" + newProgress);
                    onProgressBar(newProgress);

                }

                @Override
                public void onReceiveTitle(ViewGroup view, String title) {
                    LogUtils.logVerbose(tag, "onReceiveTitle===>" + title);
                    EkwWebBaseAct.this.onReceiveTitle(title);
                }

                @Override
                public void onReceivedError(ViewGroup view, int errorCode, String description, String failingUrl) {
                    LogUtils.logInfo(tag, "onReceivedError===> errorCode=" + errorCode + " description=" + description);
                    if (againLoadingView != null) {
                        againLoadingView.setVisibility(View.VISIBLE);
                    }
                    // The back key and onPageFinished both read this flag.
                    loadNoError = false;
                    cancelLoadTimer();
                }
            });

        }
        if (againLoadingView != null) {
            againLoadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any load in progress is stopped before the reload so two loads don't
                    // overlap.
                    webView.stopLoad();
                    againLoadingView.setVisibility(View.GONE);
                    againLoadView();
                }
            });
        }
    }

    // 一个通用的Intent构建器，来自于openViewJson
    public static Intent buildOpenViewIntent(String openViewJson, Context activity) {
        // Returns null unless intentData names a class or the URL contains "http".
        // className_android takes priority over className, and a named class that is not an
        // EkwWebBaseAct subclass is replaced by the default class.
        EkwH5OpenViewData openViewData = JsonHelper.parse(openViewJson, EkwH5OpenViewData.class);
        Intent intent = new Intent();
        // NEW_TASK lets a non-activity Context start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class<?> desClz = getDefaultWebActClass();

        if (openViewData.intentData != null &&
                (openViewData.intentData.containsKey("className_android") || openViewData.intentData.containsKey("className"))) {
            String className;
            if (openViewData.intentData.containsKey("className_android")) {
                className = openViewData.intentData.get("className_android").trim();
            } else if (openViewData.intentData.containsKey("className")) {
                className = openViewData.intentData.get("className").trim();
            } else {
                className = "com.lanvifen.wisdom.teacher.activity.base.EkwWebBaseAct";
            }
            try {
                Class<?> namedClz = Class.forName(className);
                intent.setClass(activity, EkwWebBaseAct.class.isAssignableFrom(namedClz) ? namedClz : desClz); //只打开网页Activity
            } catch (ClassNotFoundException e) {
                intent.setClass(activity, desClz);
            }

            // Every entry except class names and "jump" becomes an extra, and the exact strings
            // "true" or "false" become booleans. {"className":"X","full":"true","id":"7"} gives
            // full=true as a boolean and id="7" as a string.
            if (openViewData.intentData.size() > 1) {  //存在key,value附加信息
                for (Map.Entry<String, String> entry : openViewData.intentData.entrySet()) {
                    String key = entry.getKey().trim();
                    String value = entry.getValue().trim();
                    if (!key.contains("className") && !key.equals("jump")) {
                        if (value.equals("false") || value.equals("true")) {
                            boolean boolValue = Boolean.parseBoolean(value);
                            intent.putExtra(key, boolValue);
                        } else {
                            intent.putExtra(key, value);
                        }
                    }
                }
            }

            // Web extras are added only for URLs containing "http"; otherwise the named class
            // receives just the intentData extras.
            if (openViewData.url != null && openViewData.url.contains("http")) {
                intent.putExtra("openViewJson", openViewJson);
                intent.putExtra("newJsType", true);
                intent.putExtra("newJsGobackKey", false);
                intent.putExtra("openViewFinish", !openViewData.retain);
            }
        } else if (openViewData.url != null) { //use base webview content
            // Without a class name, only an http URL yields an intent. The new instance re-parses
            // openViewJson itself, and its back key is handed to the page.
            if (openViewData.url.contains("http")) {
                intent.setClass(activity, desClz);
                intent.putExtra("openViewJson", openViewJson);
                intent.putExtra("newJsType", true);
                intent.putExtra("newJsGobackKey", false);
                intent.putExtra("openViewFinish", !openViewData.retain);
            } else {
                intent = null;
            }
        } else {
            intent = null;
        }

        return intent;
    }

    /**
     * 加载超时任务
     */
    private Runnable loadTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // On timeout the load is stopped, an empty URL is loaded, the flag is cleared, a toast
            // is shown and the reload view appears.
            webView.stopLoad();
            webView.loadURL("");
            loadTimerActive = false;
            Toast.makeText(getApplicationContext(), "网络信号不好", Toast.LENGTH_SHORT)
                    .show();
            if (againLoadingView != null) {
                againLoadingView.setVisibility(View.VISIBLE);
            }
        }
    };
}
