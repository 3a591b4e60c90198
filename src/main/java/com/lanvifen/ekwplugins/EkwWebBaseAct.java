/*
 * Hosts an HTML page in an EkwWebViewBase and connects it to native code through an EkwJsBridge.
 * onCreate reads the launch extras, which are an open-view JSON plus several flags, and creates
 * the shared EkwH5CacheManager once. It then calls setContentXML, initViews, initEvents, setupData
 * and loadContent in that fixed order; subclasses override these steps. Web view callbacks drive
 * the loading overlay, the retry view and a timeout runnable. Events posted by the page arrive in
 * customizedLocalEvent, which opens pages, finishes, or uses the local cache. The static openView
 * builds the Intent for the next page, and generateUrlWithLocalData appends query parameters.
 */
package com.lanvifen.ekwplugins;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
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
import com.lanvifen.ekwplugins.jsbridge.EkwSimpleWebViewListener;
import com.lanvifen.ekwplugins.jsbridge.EkwWebViewBase;
import com.lanvifen.ekwplugins.utils.EkwH5CacheManager;
import com.lanvifen.ekwplugins.utils.StatusBarUtil;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.lanvifen.wisdom.teacher.utils.NetworkUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

public class EkwWebBaseAct extends AppCompatActivity implements EkwJsBridgeListener {

    private static final String TAG = "EkwWebBaseAct";
    /**
     * Intent extra keys that openView writes and that onCreate, onStart and loadContent read back,
     * so any caller launching this activity must use the same names.
     */
    public final static String KEY_OPENVIEW_DATA = "openViewJson";
    public final static String KEY_JS_TYPE = "newJsType";
    public final static String KEY_JS_GOBACK = "newJsGobackKey";
    public final static String KEY_FINISH_SELF = "openViewFinish";
    public final static String KEY_JS_NEED_REFRESH = "needRefresh";
    public final static String KEY_REFRESH_CALLBACK = "refreshCallback";
    public static final String KEY_OUTSIDE_URL = "key_url_outside";
    public static final String KEY_URL = "url";

    protected View mTitleBarView;
    protected TextView mTitleTv;
    protected ImageView mBackIv;
    protected TextView mRightTv;
    protected EkwWebViewBase mWebView;

    protected EkwH5OpenViewData mInputData;
    protected View mLoadingView;
    protected ImageView mLoadIv;
    protected EkwJsBridge mBridge;
    /**
     * Set on every onPause and never cleared in this class, so every onResume after the first
     * pause sends jsPageShow to the page.
     */
    protected boolean mIsHomeBack = false;
    /**
     * Static and shared by every instance in the process; only the first onCreate creates it, so
     * its storage directory is chosen once.
     */
    protected static EkwH5CacheManager sManager = null;

    protected View mAgainLoadingView;
    protected TextView mAgainLoadTv;

    /**
     * Set by jsOpenView when another page is started; onStart reads it to notify the page on
     * return, then clears it.
     */
    protected boolean mHasOpenNewActivity;

    /**
     * This class only reads this static. While it is null, no local domain is set and
     * generateUrlWithLocalData adds no uid, token or extra parameters.
     */
    protected static EkwJsBridge.CommonData mJsCommonData = null;
    /**
     * When non-null, names the activity class that getDefaultWebActClass returns in place of this
     * one.
     */
    protected static String mBaseClassName = null;

    /**
     * True means the back key finishes the activity; false means the key is forwarded to the page
     * as goback, unless the last load failed.
     */
    protected boolean mIsAppDo = true;
    /**
     * True means the page draws its own title, so the native bar is only shown while the main URL
     * is loading. With no extras at all it keeps the field default false, not the true default
     * used for KEY_JS_TYPE.
     */
    protected boolean mAllH5Layout;
    /**
     * Read by afterOpenView: when true, this activity finishes right after starting the next page.
     */
    protected boolean mFinishSelf;
    protected String mMainUrl;
    protected boolean isOutsideUrl;
    /**
     * Delay in milliseconds before mLoadingTimer fires; 30000 gives 30 seconds. It is static, so a
     * change applies to every timer started afterwards.
     */
    public static int LOADING_TIME_OUT = 30000;

    protected EkwH5CacheManager.CacheCallback cacheCallback;
    /**
     * Tracks whether mLoadingTimer is posted, so cancelLoadTimer only removes a pending runnable
     * and startLoadTimer never leaves two queued.
     */
    protected boolean mLoadingTimerStart = false;
    /**
     * Cleared by onReceivedError and set again by onPageStarted. While false, onPageFinished keeps
     * the retry view up and the back key finishes instead of forwarding goback.
     */
    protected boolean mPageStatus = true;
    /**
     * Created while the activity is constructed on the main thread, so everything it runs,
     * including the timeout and delayed JS callbacks, runs there; it is also handed to the bridge.
     */
    protected Handler mLoadingHandler = new Handler();
    /**
     * Fires only if no finish or error cancelled it in time. It stops the load, loads an empty URL
     * to clear the page, shows a short toast and reveals the retry view.
     */
    protected Runnable mLoadingTimer = new Runnable() {
        @Override
        public void run() {
            mWebView.stopLoad();
            mWebView.loadURL("");
            mLoadingTimerStart = false;
            Toast.makeText(getApplicationContext(), "网络信号不好", Toast.LENGTH_SHORT).show();
            if (mAgainLoadingView != null) {
                mAgainLoadingView.setVisibility(View.VISIBLE);
            }
        }
    };


    public EkwWebBaseAct() {
        super();
        // The cache manager reports results through this callback, which switches to the UI thread
        // before touching the web view. Results are dropped when no JS callback name was given or
        // the view is already gone.
        cacheCallback = new EkwH5CacheManager.CacheCallback() {
            @Override
            public void handleCallback(final String jsCallback, final String resultJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null && jsCallback != null) {
                            mWebView.send(jsCallback, resultJson);
                        }
                    }
                });
            }
        };
    }

    /**
     * Empty hooks that the web view listener forwards to; subclasses override them to show
     * progress, titles or load state.
     */
    public void onProgressBar(int newProgress) {
    }

    public void onPageLoadStarted(String url) {
    }

    public void onPageLoadStopped(String url) {
    }

    public void onReceiveTitle(String title) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras, every flag keeps its field default and mInputData stays null, so
        // loadContent has no open-view data to use.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String jsonStr = bundle.getString(KEY_OPENVIEW_DATA);
            mAllH5Layout = bundle.getBoolean(KEY_JS_TYPE, true);
            mFinishSelf = bundle.getBoolean(KEY_FINISH_SELF, false);
            mIsAppDo = bundle.getBoolean(KEY_JS_GOBACK, true);

            // When this yields null, loadContent falls back to the plain KEY_URL extra.
            mInputData = JsonHelper.parse(jsonStr, EkwH5OpenViewData.class);
            isOutsideUrl = bundle.getBoolean(KEY_OUTSIDE_URL, false);
        }

        mHasOpenNewActivity = false;
        if ((mInputData != null) && mInputData.fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // A localTitleBar request in the JSON overrides the KEY_JS_TYPE extra and forces the
        // native title bar.
        if (mInputData != null && mInputData.localTitleBar) {
            mAllH5Layout = false;
        }

        if (sManager == null) {
            File cacheFile = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {    //4.4.0
                cacheFile = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            }
            // Fallback when the API level is below KITKAT or getExternalFilesDir returned null;
            // the path is built by hand under external storage.
            if (cacheFile == null) {
                cacheFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/files/Documents");
            }
            sManager = new EkwH5CacheManager(cacheFile);
        }

        // The order matters: initViews needs the layout, initEvents needs the views, setupData
        // measures the title bar, and loadContent creates the bridge and starts loading.
        setContentXML();
        initViews();
        initEvents();
        setupData();
        loadContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown errors are caught and printed so the web view cleanup cannot abort onDestroy;
        // the web view is released before the bridge.
        try {
            if (mWebView != null) {
                mWebView.clearData();
                mWebView.onDestroy();
            }
            if (mBridge != null) {
                mBridge.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reached from the html_failure event, which may arrive off the main thread, hence the hop to
     * the UI thread. The message becomes the retry view's text.
     */
    public void onLoadFailed(final String message) {
        runOnUiThread(new Runnable() {  //主线程
            @Override
            public void run() {
                if (mAgainLoadTv != null) {
                    mAgainLoadTv.setText(message);
                }
                if (mAgainLoadingView != null) {
                    mAgainLoadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A subclass may supply another layout. Any id that initViews cannot find leaves its field
     * null, and the null checks then skip that view.
     */
    protected void setContentXML() {
        setContentView(R.layout.act_base_webview);
    }

    protected void initViews() {
        mWebView = findViewById(R.id.common_wv);
        mLoadingView = findViewById(R.id.loading_view);
        mAgainLoadingView = findViewById(R.id.again_loading_view);
        mLoadIv = findViewById(R.id.loading_iv);
        mAgainLoadTv = findViewById(R.id.again_loading_tv);

        mTitleBarView = findViewById(R.id.title_bg);
        mTitleTv = findViewById(R.id.title_tv_title);
        mBackIv = findViewById(R.id.title_iv_left);
        mRightTv = findViewById(R.id.title_tv_rigth);
        // Cleared here so that only loadContent decides the main URL.
        mMainUrl = null;
    }

    protected void initEvents() {
        if (mBackIv != null) {
            mBackIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        if (mWebView != null) {
            mWebView.setWebViewListener(new EkwSimpleWebViewListener() {

                @Override
                public void onReceiveTitle(ViewGroup viewGroup, String s) {
                    LogUtils.logDebug(TAG, "onReceiveTitle--->>" + s);
                    EkwWebBaseAct.this.onReceiveTitle(s);
                }

                @Override
                public void onProgressChanged(ViewGroup viewGroup, int progress) {
                    LogUtils.logDebug(TAG, "onProgressChanged--->>" + progress);
                    EkwWebBaseAct.this.onProgressBar(progress);
                }

                @Override
                public void onLoadStart(ViewGroup view, String url) {
                    LogUtils.logDebug(TAG, "onLoadStart--->> url=" + url);
                    // Only a load of the main URL (ignoring case) shows the native title bar in
                    // full-H5 mode; other loads leave the bar as it is.
                    if(url != null && url.equalsIgnoreCase(mMainUrl)) {
                        if (mAllH5Layout) {
                            if (mTitleBarView != null) {
                                mTitleBarView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                    // Every load start restarts the timeout. Two starts in a row leave one pending
                    // runnable, because startLoadTimer cancels the earlier one first.
                    startLoadTimer();
                }

                @Override
                public void onPageFinished(ViewGroup view, String url) {
                    LogUtils.logDebug(TAG, "onPageFinished--->> mMainUrl=" + mMainUrl + " url=" + url);
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    // onPageFinished also fires after an error, so the retry view and title bar
                    // are only hidden when no error was recorded since the last page start.
                    if (mPageStatus) {
                        if (mAgainLoadingView != null) {
                            mAgainLoadingView.setVisibility(View.GONE);
                        }
                        if (mAllH5Layout) {
                            if (mTitleBarView != null) {
                                mTitleBarView.setVisibility(View.GONE);
                            }
                        }
                    }
                    // With no network the retry view is shown even though the page reported
                    // finished.
                    if (!NetworkUtils.checkNetwork(EkwWebBaseAct.this)) {
                        if (mAgainLoadingView != null) {
                            mAgainLoadingView.setVisibility(View.VISIBLE);
                        }
                    }
                    cancelLoadTimer();
                    EkwWebBaseAct.this.onPageLoadStopped(url);
                }

                @Override
                public void onPageStarted(ViewGroup view, String url) {
                    LogUtils.logDebug(TAG, "onPageStarted--->> url=" + url);
                    EkwWebBaseAct.this.onPageLoadStarted(url);
                    // Reset on each page start so that a later successful load clears an earlier
                    // error.
                    mPageStatus = true;
                }

                @Override
                public void onReceivedError(ViewGroup view, int errorCode, String description, String failingUrl) {
                    LogUtils.logInfo(TAG, "onReceivedError--->> errorCode=" + errorCode + " description=" + description);
                    if (mAgainLoadingView != null) {
                        mAgainLoadingView.setVisibility(View.VISIBLE);
                    }
                    mPageStatus = false;
                    cancelLoadTimer();
                }
            });
        }

        // A retry stops any load in progress and hides the retry view, then calls againLoadView,
        // which subclasses can override to load something other than a plain reload.
        if (mAgainLoadingView != null) {
            mAgainLoadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mWebView.stopLoad();
                    mAgainLoadingView.setVisibility(View.GONE);
                    againLoadView();
                }
            });
        }
    }

    protected void againLoadView() {
        mWebView.reload();
    }


    protected void startLoadTimer() {
        // Cancelling first keeps at most one timeout queued on mLoadingHandler.
        if (mLoadingTimerStart) {
            cancelLoadTimer();
        }
        mLoadingHandler.postDelayed(mLoadingTimer, LOADING_TIME_OUT);
        mLoadingTimerStart = true;
    }

    protected void cancelLoadTimer() {
        // Guarded by the flag so removeCallbacks only runs when a timeout is actually pending.
        if (mLoadingTimerStart) {
            mLoadingHandler.removeCallbacks(mLoadingTimer);
            mLoadingTimerStart = false;
        }
    }

    /**
     * Runs after initEvents and before loadContent, so the title layout and loading animation are
     * ready before the first page event.
     */
    protected void setupData() {
        initLocalTitleLayout();
        startLoadAnim();
    }

    /**
     * 测量标题栏的高度
     */
    protected int getTitleBarHeight(View view) {
        // If the view is null or measuring throws, the exception is caught and 0 is returned, so
        // the web view then gets no top margin.
        int result = 0;
        try {
            // makeMeasureSpec(0, 0) gives size 0 with mode UNSPECIFIED, so the result is the bar's
            // natural height rather than a height fitted to the screen.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
            result = view.getMeasuredHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void initLocalTitleLayout() {
        // With a native title bar, the web view is pushed down by the bar's measured height. The
        // cast requires the web view's parent in the layout to be a FrameLayout.
        if (!mAllH5Layout) {  //自定义title
            View viewWebView = findViewById(R.id.common_wv);
            if (viewWebView != null) {
                FrameLayout.LayoutParams paramsWV = (FrameLayout.LayoutParams) viewWebView.getLayoutParams();
                paramsWV.setMargins(0, getTitleBarHeight(mTitleBarView), 0, 0);
                viewWebView.setLayoutParams(paramsWV);
            }
            setLocalTitle();
        }
    }

    protected void startLoadAnim() {
        if (mLoadIv != null) {
            // The load_anim drawable must be an AnimationDrawable, or the cast on the next line
            // throws.
            mLoadIv.setImageResource(R.drawable.load_anim);
            AnimationDrawable drawable = (AnimationDrawable) mLoadIv.getDrawable();
            drawable.start();
        }
    }

    protected void setTitleTextAndColor(String title, int color) {
        if (mTitleTv != null) {
            mTitleTv.setTextColor(color);
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(title);
        }
    }

    protected void setTitleText(String title) {
        if (mTitleTv != null) {
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(title);
        }
    }

    protected void setTitleBgColor(int color) {
        // The status bar is only tinted on API 23 and above. Unlike the other setters, this method
        // expects mTitleBarView to be present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setStatusBarColorLightMode(this, color);
        }
        mTitleBarView.setBackgroundColor(color);
    }

    protected void setLeftIC(int resId) {
        if (mBackIv != null) {
            mBackIv.setVisibility(View.VISIBLE);
            mBackIv.setImageResource(resId);
        }
    }

    protected void setRightIC(int resId) {
        ImageView rightIv = findViewById(R.id.title_iv_rigth);
        if (rightIv != null) {
            rightIv.setVisibility(View.VISIBLE);
            rightIv.setImageResource(resId);
        }
    }

    protected void setCenterIC(int resId, Animation animation) {
        ImageView centerIv = findViewById(R.id.title_iv_center);
        if (centerIv != null) {
            // setAnimation only attaches the animation to the view; hideCenter detaches it again
            // before hiding the view.
            centerIv.setAnimation(animation);
            centerIv.setVisibility(View.VISIBLE);
            centerIv.setImageResource(resId);
        }
    }

    protected void hideCenter() {
        ImageView centerIv = findViewById(R.id.title_iv_center);
        if (centerIv != null) {
            centerIv.setAnimation(null);
            centerIv.setVisibility(View.GONE);
        }
    }

    protected void setRightText(String text) {
        if (mRightTv != null) {
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setText(text);
        }
    }

    protected void setLocalTitle() {
        // Runs only when the open-view JSON asked for a local title bar. The colour, title and
        // back icon all come from mInputData.
        if (mInputData != null && mInputData.localTitleBar) {
            EkwColorData colorData = mInputData.naviBarColor;
            if (colorData != null) {
                int r = colorData.getRed(), g = colorData.getGreen(), b = colorData.getBlue();
                int[] rgb = {r, g, b};
                // The status bar gets the opaque RGB colour while the title bar keeps the alpha.
                // For alpha 128 and RGB (0,0,0), the status bar is solid black and the title bar
                // is half-transparent black.
                StatusBarUtil.setStatusBarColorLightMode(EkwWebBaseAct.this, Color.rgb
                        (colorData.getRed(), colorData.getGreen(), colorData.getBlue()));
                // For colours that StatusBarUtil.isDarkColor classifies as dark, the status bar
                // icon mode is switched through StatusBarUtil.
                if (StatusBarUtil.isDarkColor(rgb)) {
                    StatusBarUtil.StatusBarDarkMode(
                            EkwWebBaseAct.this, StatusBarUtil.StatusBarLightMode(EkwWebBaseAct.this));
                }
                setTitleBgColor(Color.argb(colorData.getAlpha(),
                        colorData.getRed(), colorData.getGreen(), colorData.getBlue()));
            }
            setTitleText(mInputData.title);
            setLeftIC(R.drawable.back_selector);
        }
    }

    protected void setJsInterface(String jsName) {
        // External URLs get a bridge built with a null web view, so the page is not attached to
        // it. The shared common data is pushed to the bridge on every call.
        mBridge = new EkwJsBridge(this, mLoadingHandler, isOutsideUrl ? null : mWebView, jsName); //外部链接不接入JS桥
        EkwJsBridge.setCommData(mJsCommonData);
        mBridge.setListener(this);
    }

    protected void jsOpenView(String paramsJson) {
        jsOpenView(paramsJson, null);
    }

    protected void jsOpenView(String paramsJson, Boolean jsGoback) {
        // The JSON is parsed here only for its callBack; openView parses it again. When parsing
        // fails, the page gets an illegal-json event and openView returns null, so nothing is
        // started.
        EkwH5OpenViewData openViewData = JsonHelper.parse(paramsJson, EkwH5OpenViewData.class);
        if (openViewData == null) {
            if (mBridge != null) {
                mBridge.sendIllegalEvent("openView", paramsJson, "illegal json");
            }
        }
        Intent intent = openView(paramsJson, this, jsGoback);
        if (intent != null) {
            // The flag makes onStart send gobackCB, and possibly a refresh, when the user comes
            // back to this page.
            mHasOpenNewActivity = true;
            startActivity(intent);
            afterOpenView(openViewData.callBack);
        }
    }

    /**
     * Builds the launch Intent and returns null when the JSON does not parse. A className_android
     * or className entry selects the target class, and the other entries become extras. Without a
     * class name, the url must contain "http" or null is returned.
     */
    public static Intent openView(String paramsJson, Context context, Boolean jsGoback) {
        EkwH5OpenViewData openViewData = JsonHelper.parse(paramsJson, EkwH5OpenViewData.class);
        if (openViewData == null) {
            Log.e(TAG, "openView: --->>json解析异常");
            return null;
        }
        Intent intent = new Intent();
        // NEW_TASK lets callers start the page from a non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Class<?> defaultWebCls = getDefaultWebActClass();

        if (openViewData.intentData != null &&
                (openViewData.intentData.containsKey("className_android") ||
                        openViewData.intentData.containsKey("className"))) {
            // This default is always replaced, because the enclosing condition guarantees that one
            // of the two keys exists; className_android wins when both are present.
            String className = "com.lanvifen.ekwplugins.EkwWebBaseAct";

            if (openViewData.intentData.containsKey("className_android")){
                className = openViewData.intentData.get("className_android").trim();
            }else if (openViewData.intentData.containsKey("className")) {
                className = openViewData.intentData.get("className").trim();
            }
            try {
                Class<?> cls = Class.forName(className);
                // Only EkwWebBaseAct or its subclasses are accepted; any other existing class, or
                // a missing class, falls back to the default web activity.
                intent.setClass(context, EkwWebBaseAct.class.isAssignableFrom(cls) ? cls : defaultWebCls); //只打开网页Activity
            } catch (ClassNotFoundException e) {
                intent.setClass(context, defaultWebCls);
            }
            // A map holding only the class name has nothing else to copy.
            if (openViewData.intentData.size() > 1) {
                for (Map.Entry<String, String> item : openViewData.intentData.entrySet()) {
                    String key = item.getKey().trim();
                    String value = item.getValue().trim();
                    // contains("className") skips both className and className_android; jump is
                    // reserved for getOpenViewJumpName.
                    if (key.contains("className")
                            || key.equals("jump")) {
                        continue;
                    }
                    // The match is case-sensitive: "true" becomes boolean true, while "True" is
                    // passed as the string "True".
                    if (value.equals("false") || value.equals("true")) {
                        intent.putExtra(key, Boolean.parseBoolean(value));
                    } else {
                        intent.putExtra(key, value);
                    }
                }
            }
            // The web extras are added only when the url contains "http" anywhere. Without them,
            // the target activity sees no open-view JSON.
            if(openViewData.url != null && openViewData.url.contains("http")) {
                intent.putExtra(KEY_OPENVIEW_DATA, paramsJson);
                intent.putExtra(KEY_JS_TYPE, !openViewData.localTitleBar);
                // When the caller gives no jsGoback, localTitleBar decides whether the back key
                // finishes natively or is forwarded to the page.
                intent.putExtra(KEY_JS_GOBACK, jsGoback == null ? openViewData.localTitleBar : jsGoback);
                // retain false means the new page finishes when it opens another page in turn.
                intent.putExtra(KEY_FINISH_SELF, !openViewData.retain);
                intent.putExtra(KEY_JS_NEED_REFRESH, openViewData.needRefresh);
                intent.putExtra(KEY_REFRESH_CALLBACK, openViewData.refreshCallBack);
            }
        } else if (openViewData.url != null) {
            if (openViewData.url.contains("http")) {
                intent.setClass(context, defaultWebCls);
                intent.putExtra(KEY_OPENVIEW_DATA, paramsJson);
                intent.putExtra(KEY_JS_TYPE, !openViewData.localTitleBar);
                intent.putExtra(KEY_JS_GOBACK, jsGoback == null ? openViewData.localTitleBar : jsGoback);
                intent.putExtra(KEY_FINISH_SELF, !openViewData.retain);
                intent.putExtra(KEY_JS_NEED_REFRESH, openViewData.needRefresh);
                intent.putExtra(KEY_REFRESH_CALLBACK, openViewData.refreshCallBack);
            } else {
                intent = null;
            }
        } else {
            intent = null;
        }
        return intent;
    }

    protected void afterOpenView(final String callBack) {
        // The current page's timeout is cancelled so it cannot fire while the new page is in
        // front.
        cancelLoadTimer();
        if (!TextUtils.isEmpty(callBack) && callBack.length() > 0) {
            // The callback is sent 500 ms later on mLoadingHandler. If this activity finishes
            // first, onPause clears pending posts, so the callback is dropped.
            mLoadingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.send(callBack, "");
                    }
                }
            }, 500L);
        }
        if (mFinishSelf) {
            finish();
        }
    }

    /**
     * Picks the main URL from the open-view JSON, or from the KEY_URL extra when there is no JSON.
     * External URLs are used as given; others get parameters appended. Nothing loads and no bridge
     * is created when no URL qualifies.
     */
    protected void loadContent() {
        if (mWebView == null) {
            return;
        }
        if (mJsCommonData != null) {
            mWebView.setLocalData(mJsCommonData.localDomain, mJsCommonData.localResourcePath);
        }
        if (mInputData == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String str = bundle.getString(KEY_URL);
                // Strings of four characters or fewer are ignored; "a.ht" leaves mMainUrl null.
                if (str != null && str.length() > 4) {
                    if(!isOutsideUrl) {
                        mMainUrl = generateUrlWithLocalData(str, null);
                    } else {
                        mMainUrl = str;
                    }
                }
            }
        } else {
            String str = mInputData.url;
            if (str != null && str.length() > 4) {
                if(!isOutsideUrl) {
                    // For the JSON route, the data map is merged into the query string; the
                    // KEY_URL route adds only the global parameters.
                    mMainUrl = generateUrlWithLocalData(str, mInputData.data);
                } else {
                    mMainUrl = str;
                }
            }
        }
        if (mMainUrl != null) {
            setJsInterface("jscomm");
            // Strings that do not start with http are handed to loadData as page content instead
            // of being loaded as a URL.
            if (mMainUrl.startsWith("http")) {
                mWebView.loadURL(mMainUrl);
            } else {
                mWebView.loadData(mMainUrl);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsHomeBack = true;
        if (mWebView != null) {
            mWebView.onPause();
            // jsPageHide and the later jsPageShow let the page pause and resume its own work along
            // with the activity.
            mWebView.send("jsPageHide", "");
        }

        if (mBridge != null) {
            mBridge.onBackground();
        }
        // When finishing, every pending post on the handler is removed, including the timeout and
        // delayed JS callbacks, so none runs against a destroyed web view.
        if (isFinishing() && mLoadingHandler != null) {
            mLoadingHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
            if (mIsHomeBack) {
                mWebView.send("jsPageShow", "");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press is consumed. A failed page, or a page where the app handles back,
        // finishes directly; otherwise the page receives goback and can post its own goback event
        // to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelLoadTimer();
            if (mIsAppDo || !mPageStatus) {
                finish();
            } else {
                mWebView.send("goback");
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // needRefresh comes from this activity's own launch extras, which openView filled from the
        // JSON that opened it.
        boolean needRefresh = intent.getBooleanExtra(KEY_JS_NEED_REFRESH, false);
        // On the first start the flag is false, so the page is only refreshed or notified when
        // returning from a page opened by jsOpenView.
        if (mWebView != null && needRefresh && mHasOpenNewActivity) {
            String refreshCallback = intent.getStringExtra(KEY_REFRESH_CALLBACK);
            if (!TextUtils.isEmpty(refreshCallback)) {
                // A named refresh callback is sent to the page; without one, the whole page
                // reloads.
                mWebView.send(refreshCallback, "");
            } else {
                mWebView.reload();
            }
        }
        if (mWebView != null && mHasOpenNewActivity) {
            mWebView.send("gobackCB");
        }
        mHasOpenNewActivity = false;
    }

    @Override
    public void onNetProxySuccess(String url, String method, String jsonStr, long reqId) {
    }

    @Override
    public void onNetProxyFailed(String url, String method, int httpCode, String errMsg, long reqId) {
    }

    //获取可以自定义父类的WebActivity
    private static Class<?> getDefaultWebActClass() {
        // Falls back to this class when no base class name is set or the name cannot be loaded;
        // the named class is not checked to be a subclass.
        Class<?> defaultWebCls = EkwWebBaseAct.class;
        if (mBaseClassName != null) {
            try {
                defaultWebCls = Class.forName(mBaseClassName);
            } catch (ClassNotFoundException e) {
                defaultWebCls = EkwWebBaseAct.class;
            }
        }
        return defaultWebCls;
    }

    @Override
    public boolean customizedLocalEvent(final String event, final String paramsJson) {
        // Returns true for the event names handled below and false for any other name, which is
        // left unconsumed.
        boolean isConsumed = true;
        switch (event) {
            case "openView":
                // openView, getLocalCache and setNaviBar switch to the UI thread because they
                // touch views. goback and the two cache writes run on the calling thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jsOpenView(paramsJson);
                    }
                });
                break;
            case "goback":
                finish();
                break;
            case "html_failure":
                // The raw parameter string is shown as the retry view's text.
                onLoadFailed(paramsJson);
                break;
            case "setLocalCache": {
                // When sManager is null, the event is still reported as consumed but nothing is
                // stored and no callback is sent.
                if (sManager != null) {
                    EkwH5CacheReqData reqData = JsonHelper.parse(paramsJson, EkwH5CacheReqData.class);
                    if (reqData != null) {
                        // The result reaches the page later through cacheCallback, which sends it
                        // to reqData.callBack on the UI thread.
                        sManager.setData(reqData.key, reqData.value, reqData.cover,
                                reqData.persistent, reqData.callBack, cacheCallback);
                    } else {
                        if (mBridge != null) {
                            mBridge.sendIllegalEvent(event, paramsJson, "illegal json");
                        }
                    }
                }
                break;
            }
            case "getLocalCache": {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EkwH5CacheReqData.GetDataReq reqData = JsonHelper.parse(paramsJson,
                                EkwH5CacheReqData.GetDataReq.class);
                        // The value is read and sent immediately. A request without a callback,
                        // such as {"key":"a"}, gets "illegal parameter callBack", and unparsable
                        // JSON gets "illegal json".
                        if (sManager != null && reqData != null && reqData.callBack != null) {
                            mWebView.send(reqData.callBack, sManager.getData(reqData.key));
                        } else {
                            if (mBridge != null && sManager != null) {
                                String paramName = "callBack";
                                String errorMsg = reqData == null ? "illegal json" :
                                        String.format("illegal parameter %s", paramName);
                                mBridge.sendIllegalEvent(event, paramsJson, errorMsg);
                            }
                        }
                    }
                });
                break;
            }
            case "clearLocalCache": {
                if (sManager != null) {
                    EkwH5CacheReqData reqData = JsonHelper.parse(paramsJson, EkwH5CacheReqData.class);
                    if (reqData != null) {
                        // As with setLocalCache, the outcome returns through cacheCallback.
                        sManager.removeData(reqData.key, reqData.callBack, cacheCallback);
                    } else {
                        if (mBridge != null) {
                            mBridge.sendIllegalEvent(event, paramsJson, "illegal json");
                        }
                    }
                }
                break;
            }
            case "setNaviBar": {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the status bar is recoloured here; the native title bar keeps its
                        // colour.
                        EkwColorData colorData = JsonHelper.parse(paramsJson, EkwColorData.class);
                        if (colorData != null) {
                            int r = colorData.getRed(), g = colorData.getGreen(), b = colorData.getBlue();
                            int[] rgb = {r, g, b};
                            StatusBarUtil.setStatusBarColorLightMode(EkwWebBaseAct.this, Color.rgb
                                    (colorData.getRed(), colorData.getGreen(), colorData.getBlue()));
                            if (StatusBarUtil.isDarkColor(rgb)) {
                                StatusBarUtil.StatusBarDarkMode(
                                        EkwWebBaseAct.this, StatusBarUtil.StatusBarLightMode(EkwWebBaseAct.this));
                            }
                        }
                    }
                });
                break;
            }
            default: {
                isConsumed = false;
                break;
            }
        }
        return isConsumed;
    }

    //delete目录及内部文件
    private static void deleteDirRecursion(File file) {
        // A file is first renamed to its path plus the current millisecond time and then deleted.
        // A directory's children are removed first, because delete fails on a non-empty directory.
        if (file.isFile()) {
            File remove = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(remove);
            remove.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (null == files || files.length == 0) {
                file.delete();
            } else {
                for (File childFile : files) {
                    deleteDirRecursion(childFile);
                }
                file.delete();
            }
        }
    }

    private static boolean isStringEqual(String url1, String url2) {
        // Null-safe comparison that ignores case: two nulls are equal, and exactly one null is
        // not.
        if (url1 == null && url2 == null) {
            return true;
        } else if (url1 == null && url2 != null) {
            return false;
        } else if (url2 == null && url1 != null) {
            return false;
        } else {
            return url1.equalsIgnoreCase(url2);
        }
    }

    /**
     * First compares the raw strings ignoring case, then compares their UTF-8 decoded forms. For
     * example, "a%20B" and "A B" match after decoding.
     */
    private static boolean isUrlsEqual(String url1, String url2) {
        if (url1 == null && url2 == null) {
            return true;
        } else if (url1 == null && url2 != null) {
            return false;
        } else if (url2 == null && url1 != null) {
            return false;
        } else {
            if (url1.equalsIgnoreCase(url2)) {
                return true;
            }
            try {
                String u1 = URLDecoder.decode(url1, "UTF-8");
                String u2 = URLDecoder.decode(url2, "UTF-8");
                return isStringEqual(u1, u2);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            } catch (IllegalArgumentException e) {
                return true;
            }
        }
    }

    @SuppressWarnings("all")
    public static String generateUrlWithLocalData(String url, Map<String, String> urlParams) {
        if (url == null) {
            return null;
        }
        StringBuilder urlBuilder = new StringBuilder(url);
        // An existing query gets a separating '&' unless the URL already ends with one; otherwise
        // the query is opened with '?'.
        if (url.contains("?")) {
            char c = url.charAt(url.length() - 1);
            if (c != '&') {
                urlBuilder.append('&');
            }
        } else {
            urlBuilder.append('?');
        }
        if (urlParams != null && urlParams.size() > 0) {
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                String value;
                try {
                    String key = entry.getKey();
                    // Values are URL-encoded as UTF-8, so a space becomes '+'; a null value is
                    // sent as an empty value.
                    value = (entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
                    // A parameter whose "key=" text already occurs in the original URL is skipped,
                    // so values from the caller's URL take precedence over the map.
                    if (key != null && !url.contains(key + "=")) {
                        urlBuilder.append(String.format("%s=%s", entry.getKey(), value));
                        urlBuilder.append("&");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        if (mJsCommonData != null) {  //全局info
            // The uid is written twice, as uid and as author_id, each unless already present in
            // the URL.
            if (mJsCommonData.uid != null && mJsCommonData.uid.length() > 0) {
                if (!url.contains("uid=")) {
                    urlBuilder.append("uid=");
                    urlBuilder.append(mJsCommonData.uid);
                    urlBuilder.append("&");
                }
                if (!url.contains("author_id=")) {
                    urlBuilder.append("author_id=");
                    urlBuilder.append(mJsCommonData.uid);
                    urlBuilder.append("&");
                }
            }
            if (!url.contains("token=")) {
                if (mJsCommonData.token != null && mJsCommonData.token.length() > 0) {
                    urlBuilder.append("token=");
                    urlBuilder.append(mJsCommonData.token);
                    urlBuilder.append("&");
                }
            }
            // Extra global parameters are appended only when non-empty and not already in the
            // original URL; their values are appended without encoding.
            if (mJsCommonData.httpParams != null) {
                for (Map.Entry<String, String> item : mJsCommonData.httpParams.entrySet()) {
                    String key = item.getKey() + "=";
                    String value = item.getValue();
                    if (!url.contains(key)
                            && value != null && value.length() > 0) {
                        urlBuilder.append(key);
                        urlBuilder.append(item.getValue());
                        urlBuilder.append("&");
                    }
                }
            }
        }
        String urlStr = urlBuilder.toString();
        if (urlStr.length() > 0) {
            char c = urlStr.charAt(urlStr.length() - 1);
            if (c == '?' || c == '&') {
                urlStr = urlStr.substring(0, urlStr.length() - 1);
            }
        }
        return urlStr;
    }

    public static String getOpenViewJumpName(String openViewJson) {
        // Returns the trimmed "jump" entry of intentData, or null when intentData or the key is
        // absent; openView never copies this entry into the Intent.
        EkwH5OpenViewData openViewData = JsonHelper.parse(openViewJson, EkwH5OpenViewData.class);
        if (openViewData.intentData != null) {
            if (openViewData.intentData.containsKey("jump")) {
                return openViewData.intentData.get("jump").trim();
            }
        }
        return null;
    }

    public static String getOpenViewClassName(String openViewJson) {
        // Uses the same precedence as openView: className_android over className, trimmed, and
        // null when neither entry exists.
        EkwH5OpenViewData openViewData = JsonHelper.parse(openViewJson, EkwH5OpenViewData.class);
        if (openViewData.intentData != null) {
            if (openViewData.intentData.containsKey("className_android")) {
                return openViewData.intentData.get("className_android").trim();
            } else if (openViewData.intentData.containsKey("className")) {
                return openViewData.intentData.get("className").trim();
            }
        }
        return null;
    }
}
