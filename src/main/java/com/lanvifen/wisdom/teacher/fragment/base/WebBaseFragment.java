/*
 * Hosts a web page inside a fragment, links it to a JS bridge, and answers the native requests the
 * page sends through customizedLocalEvent. initData finds the views and creates the handler and
 * the shared cache manager. initEvents then installs the load callbacks, builds the shared
 * commonData once, and loads initialUrl through loadUrl, which appends the session and common
 * parameters and creates a new bridge. Each load start arms a 30-second timeout on the handler,
 * and a page finish or an error cancels it. A retry view is shown on error, timeout, lost network
 * or html_failure.
 */
package com.lanvifen.wisdom.teacher.fragment.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.EkwWebBaseAct;
import com.lanvifen.wisdom.teacher.analytics.AppVersion;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.analytics.UmengTracker;
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.entity.ZhugeEntity;
import com.lanvifen.wisdom.teacher.utils.DeviceUtils;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.lanvifen.wisdom.teacher.utils.NetworkUtils;
import com.lanvifen.wisdom.teacher.utils.SpUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.utils.ToastUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBaseFragment extends BaseFragment implements EkwJsBridgeListener {
  /**
   * Activity class opened for web pages. initCommonData sets it, and getActivityClass reads it,
   * falling back to EkwWebBaseAct when it is null or cannot be loaded.
   */
  protected static String activityClassName;
  /**
   * Shared by all instances and built once by initCommonData; appendParams and the bridge read it.
   * onDestroy resets it to null, so the next initEvents rebuilds it from the current stored uid
   * and token.
   */
  protected static EkwJsBridge.CommonData commonData;
  protected EkwWebViewBase webView;
  protected EkwJsBridge jsBridge;
  /**
   * When true, placeholderView is shown as the main URL starts loading and hidden once the page
   * finishes without an error.
   */
  protected boolean showPlaceholderOnLoad;
  /**
   * Set by openView just before another screen starts; onStart then reloads the page, sends
   * gobackCB and clears the flag.
   */
  protected boolean openedNewView;
  /**
   * Clicking this retry view stops the current load and calls reloadWeb.
   */
  protected View againLoadingView;
  private View loadingView;
  protected ImageView loadingImage;
  protected TextView reloadHintView;
  protected View placeholderView;
  /**
   * Static, so the cached values outlive a single fragment; initData creates it lazily under the
   * app's files directory.
   */
  private static EkwH5CacheManager h5CacheManager;
  /**
   * URL actually loaded, after appendParams; page-finish callbacks compare against it to decide
   * whether the loading view may hide.
   */
  protected String mainUrl;
  protected String initialUrl;
  /**
   * From the key_url_outside argument: outside URLs load exactly as given, and the bridge is built
   * with a null web view.
   */
  private boolean urlOutside;
  private Handler handler;
  /**
   * True only while timeoutRunnable is posted, so cancelTimeout removes it only when there is
   * something to remove.
   */
  private boolean timeoutPending = false;
  /**
   * Set back to true on each page start and to false by onReceivedError, so a finish that follows
   * an error leaves the retry view showing.
   */
  private boolean loadSucceeded = true;
  /**
   * Set in onPause and not cleared here; onResume sends jsPageShow only after a pause, so the
   * first resume sends nothing.
   */
  protected boolean paused = false;

  /**
   * A null intent (no class name and a non-http url) does nothing. Otherwise it marks
   * openedNewView, starts the screen and schedules the page's callBack through sendCallback.
   */
  private void openView(String strOpenView) {
    Intent intent = buildOpenViewIntent(strOpenView, activity);
    EkwH5OpenViewData openViewInfo = JsonHelper.parse(strOpenView, EkwH5OpenViewData.class);
    if (intent != null) {
      openedNewView = true;
      startActivity(intent);
      sendCallback(openViewInfo.callBack);
    }
  }

  /**
   * Posted by startTimeout. If no page finish or error cancels it within 30 seconds, it stops the
   * load, loads an empty URL, shows a weak-signal toast and shows the retry view.
   */
  private Runnable timeoutRunnable =
      new Runnable() {
        @Override
        public void run() {
          webView.stopLoad();
          webView.loadURL("");
          timeoutPending = false;
          ToastUtils.showToast("网络信号不好");
          if (againLoadingView != null) {
            againLoadingView.setVisibility(View.VISIBLE);
          }
        }
      };

  private void cancelTimeout() {
    if (timeoutPending) {
      handler.removeCallbacks(timeoutRunnable);
      timeoutPending = false;
    }
  }

  /**
   * Called by buildOpenViewIntent as the default target. It yields EkwWebBaseAct until
   * initCommonData has set activityClassName, and again whenever that name cannot be loaded.
   */
  private static Class<?> getActivityClass() {
    Class<?> clazzAct = EkwWebBaseAct.class;
    if (activityClassName != null) {
      try {
        clazzAct = Class.forName(activityClassName);
      } catch (ClassNotFoundException e) {
        clazzAct = EkwWebBaseAct.class;
      }
    }

    return clazzAct;
  }

  /**
   * Does nothing once commonData exists. Fields are filled on a temporary object and assigned at
   * the end, so commonData becomes non-null only when fully set.
   */
  private static void initCommonData() {
    if (commonData == null) {
      EkwJsBridge.CommonData tmpCommonData = new EkwJsBridge.CommonData();

      tmpCommonData.uid = SpUtils.getString("sp_user_uid", "");
      tmpCommonData.token = SpUtils.getString("sp_user_token", "");
      tmpCommonData.downloadPath = StoragePaths.soundDir;
      tmpCommonData.crtPath = "server_wildcard_lanvifen_com_20160429.cer";
      tmpCommonData.onlineMode = true;
      tmpCommonData.useHttps = true;

      // Leaves the map holding just these four entries; appendParams adds each to every
      // non-outside URL unless the URL already has the key or the value is empty.
      if (tmpCommonData.httpParams == null) {
        tmpCommonData.httpParams = new HashMap<>();
      }
      tmpCommonData.httpParams.clear();
      tmpCommonData.httpParams.put("v", AppVersion.version);
      tmpCommonData.httpParams.put("os", "Android");
      tmpCommonData.httpParams.put("driverCode", "3.0.0");
      tmpCommonData.httpParams.put("deviceToken", DeviceUtils.getDeviceToken());

      commonData = tmpCommonData;

      activityClassName = "com.lanvifen.wisdom.teacher.activity.base.BaseLanvifenWebViewAct";
    }
  }

  /**
   * Cancels any pending timeout first, so only one is ever posted and each load start restarts the
   * full 30-second window.
   */
  private void startTimeout() {
    if (timeoutPending) {
      cancelTimeout();
    }
    handler.postDelayed(timeoutRunnable, 30000);
    timeoutPending = true;
  }

  /**
   * 处理自定义本地事件，提供native能力： 打开另一个webview界面（openView） 关闭当前界面（goback） 保存/ 获取本地缓存（setLocalCache/ getLocalCache）
   */
  @Override
  public boolean customizedLocalEvent(final String jsEvent, final String jsData) {
    // Returns true for every event name listed here and false for any other. Work that touches
    // views or the web view is posted with runOnUiThread, while goback, setLocalCache and both
    // analytics events run on the calling thread.
    LogUtils.logDebug(tag, "customizedLocalEvent===> type=" + jsEvent + " json=" + jsData);
    boolean handled = true;
    switch (jsEvent) {
      case "goback": // 结束Activity
        activity.finish();
        break;
      case "html_failure":
        showError(jsData);
        break;
      case "openView":
        activity.runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                openView(jsData);
              }
            });
        break;
      case "setLocalCache":
        // The request is dropped when no cache manager exists yet.
        if (h5CacheManager != null) {
          EkwH5CacheReqData cacheReqData =
              JsonHelper.parse(jsData, EkwH5CacheReqData.class);
          h5CacheManager.setData(
              cacheReqData.key,
              cacheReqData.value,
              cacheReqData.cover,
              cacheReqData.persistent);
        }
        break;
      // Replies by calling the page's callBack function with the value stored under key; nothing
      // is sent when callBack is missing.
      case "getLocalCache":
        activity.runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                EkwH5CacheReqData.GetDataReq getDataReq =
                    JsonHelper.parse(jsData, EkwH5CacheReqData.GetDataReq.class);
                if (getDataReq.callBack != null && h5CacheManager != null) {
                  webView.send(
                      getDataReq.callBack, h5CacheManager.getData(getDataReq.key));
                }
              }
            });
        break;
      case "statisticalEvent": // 推送统计事件
        UmengTracker.reportEvent(activity, jsData);
        break;
      // Colors the status bar with the page's RGB values, then also applies StatusBarDarkMode when
      // isDarkColor reports the color as dark.
      case "setNaviBar": {
        activity.runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                EkwColorData colorData = JsonHelper.parse(jsData, EkwColorData.class);
                if (colorData != null) {
                  int[] i = new int[3];
                  i[0] = colorData.getRed();
                  i[1] = colorData.getGreen();
                  i[2] = colorData.getBlue();
                  StatusBarUtil.setStatusBarColorLightMode(
                          activity, Color.rgb(colorData.getRed(), colorData.getGreen(), colorData.getBlue()));
                  if (StatusBarUtil.isDarkColor(i))
                    StatusBarUtil.StatusBarDarkMode(activity, StatusBarUtil.StatusBarLightMode(activity));
                }
              }
            });
      }
      break;
      // Replies on the UI thread with whether LAN mode is off. In LAN mode the callback receives
      // {"isOnLine":false}. Malformed JSON is printed and gets no reply.
      case "getCourseMode":
        // 获取当前状态
        try {
          String jsCallbackName = new JSONObject(jsData).optString("callBack");
          if (webView != null && StringUtils.isNotEmpty(jsCallbackName)) {
            activity.runOnUiThread(
                new Runnable() {
                  @Override
                  public void run() {
                    boolean onLine = !LANHelper.isLanMode();
                    String jsDataStr = String.format(Locale.getDefault(), "{\"isOnLine\":%b}", onLine);
                    webView.send(jsCallbackName, jsDataStr);
                  }
                });
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;

      case "zhugeStatisticalEvent":
          ZhugeEntity zhugeInfo = JsonHelper.parse(jsData, ZhugeEntity.class);
          if (zhugeInfo != null) {
              ZhugeTracker.trackEvent(zhugeInfo.getEvent(), zhugeInfo.getMaps());
          }
        break;
      default:
        handled = false;
        break;
    }
    return handled;
  }

  /**
   * loadUrl calls this on every load, so each load replaces the previous bridge, and outside URLs
   * get a bridge without the web view. commonData is pushed to the bridge statically. With a valid
   * LAN IP, the bridge and the web view both get that IP and the stored uid.
   */
  public void initJsBridge(String jsMode) {
    // 初始化
    jsBridge = new EkwJsBridge(activity, handler, urlOutside ? null : webView, jsMode); // 外部链接不接入JS桥
    EkwJsBridge.setCommData(commonData);

    jsBridge.setListener(this);

    if (LANHelper.checkIpValid(LANHelper.LAN_IP)) {
      String uid = SpUtils.getString("sp_user_uid", "");
      jsBridge.setLanIp(LANHelper.LAN_IP, uid);
      webView.setLanIp(LANHelper.LAN_IP, uid);
    }
  }

  /**
   * commonData is cleared before anything else, so a later initEvents rebuilds it. Removing all
   * handler messages stops a pending timeout or delayed callback from touching the destroyed web
   * view. Cleanup failures are printed, not rethrown.
   */
  @Override
  public void onDestroy() {
    if (commonData != null) {
      commonData = null;
    }

    super.onDestroy();
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }

    try {
      if (webView != null) {
        webView.clearData();
        webView.onDestroy();
        // app_webview sits beside the cache directory, under the app's data directory.
        File file = new File(activity.getCacheDir().getParent(), "app_webview");
        deleteRecursive(file);
      }

      if (jsBridge != null) {
        jsBridge.release();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Case-insensitive comparison in which two nulls are equal and a single null is not.
   */
  private static boolean stringEquals(String lhs, String rhs) {
    if (lhs == null && rhs == null) return true;
    if (lhs == null && rhs != null) return false;
    if (rhs == null && lhs != null) return false;
    return lhs.equalsIgnoreCase(rhs);
  }

  /**
   * Tries a plain case-insensitive match first, then compares the UTF-8 URL-decoded forms. For
   * example, "a?x=%2F" and "A?X=/" match after decoding.
   */
  private static boolean urlMatches(String url1, String url2) {
    if (url1 == null && url2 == null) return true;
    if (url1 == null && url2 != null) return false;
    if (url2 == null && url1 != null) return false;
    if (url1.equalsIgnoreCase(url2)) return true;

    try {
      String decodeUrl1 = URLDecoder.decode(url1, "UTF-8");
      String decodeUrl2 = URLDecoder.decode(url2, "UTF-8");

      return stringEquals(decodeUrl1, decodeUrl2);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Expects a non-null bundle; a missing url leaves initialUrl null, and loadUrl then returns
   * without loading.
   */
  @Override
  protected void initArguments(Bundle arguments) {
    super.initArguments(arguments);
    initialUrl = arguments.getString("url");
    urlOutside = arguments.getBoolean("key_url_outside", false);
  }

  /**
   * Does nothing when there is no web view or the URL is null. A result starting with "http" goes
   * through loadURL; anything else is handed to loadData as page content.
   */
  protected void loadUrl(String url) {
    if (webView == null) {
      return;
    }
    mainUrl = urlOutside ? url : appendParams(url, null);
    if (mainUrl == null) return;

    initJsBridge("jscomm");
    if (mainUrl.startsWith("http")) webView.loadURL(mainUrl);
    else webView.loadData(mainUrl);
  }

  public static String appendParams(String url, Map<String, String> params) {
    if (url == null) {
      return null;
    }
    StringBuilder sbUrl = new StringBuilder(url);
    if (url.contains("?")) {
      if (url.charAt(url.length() - 1) != '&') {
        sbUrl.append('&');
      }
    } else {
      sbUrl.append('?');
    }

    if (params != null && params.size() > 0) {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        try {
          if (!url.contains(entry.getKey() + "=")) {
            sbUrl.append(
                String.format(
                    "%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8")));
            sbUrl.append("&");
          }
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
    }

    if (commonData != null) {
      if (commonData.uid != null && commonData.uid.length() > 0 && !url.contains("uid=")) {
        sbUrl.append("uid=");
        sbUrl.append(commonData.uid);
        sbUrl.append("&");
      }
      if (!url.contains("token=")
          && commonData.token != null
          && commonData.token.length() > 0) {
        sbUrl.append("token=");
        sbUrl.append(commonData.token);
        sbUrl.append("&");
      }

      if (commonData.httpParams != null) {
        for (Map.Entry<String, String> entry : commonData.httpParams.entrySet()) {
          String key = entry.getKey() + "=";
          String val = entry.getValue();
          if (!url.contains(key)) {
            if (val != null && val.length() > 0) {
              sbUrl.append(key);
              sbUrl.append(entry.getValue());
              sbUrl.append("&");
            }
          }
        }
      }
    }

    String retURL = sbUrl.toString();
    if (retURL.length() > 0) {
      char lastCh = retURL.charAt(retURL.length() - 1);
      if (lastCh == '?' || lastCh == '&') {
        retURL = retURL.substring(0, retURL.length() - 1);
      }
    }
    return retURL;
  }

  /**
   * Posts to the UI thread, so the bridge may call it from any thread.
   */
  public void showError(final String strMsg) {
    activity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            if (reloadHintView != null) {
              reloadHintView.setText(strMsg);
            }
            if (againLoadingView != null) {
              againLoadingView.setVisibility(View.VISIBLE);
            }
          }
        });
  }

  /**
   * Always adds FLAG_ACTIVITY_NEW_TASK. If intentData names a class, className_android wins over
   * className. That class is used only if it extends EkwWebBaseAct; otherwise the default class is
   * used. When the map has more entries, they are copied as extras, with "true"/"false" becoming
   * booleans, and className keys and jump skipped. Without a class name, only an http url yields
   * an intent. openViewFinish is the inverse of retain, so retain false gives true.
   */
  public static Intent buildOpenViewIntent(String jsData, Context activity) {
    Intent intent = null;
    EkwH5OpenViewData openViewInfo = JsonHelper.parse(jsData, EkwH5OpenViewData.class);
    intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Class<?> clsAct = getActivityClass();

    if (openViewInfo.intentData != null
        && (openViewInfo.intentData.containsKey("className_android")
            || openViewInfo.intentData.containsKey("className"))) {
      String strClsName = "com.lanvifen.wisdom.teacher.activity.base.EkwWebBaseAct";
      if (openViewInfo.intentData.containsKey("className_android")) {
        strClsName = openViewInfo.intentData.get("className_android").trim();
      } else if (openViewInfo.intentData.containsKey("className")) {
        strClsName = openViewInfo.intentData.get("className").trim();
      }

      try {
        Class<?> cls = Class.forName(strClsName);
        intent.setClass(activity, EkwWebBaseAct.class.isAssignableFrom(cls) ? cls : clsAct); // 只打开网页Activity
      } catch (ClassNotFoundException e) {
        intent.setClass(activity, clsAct);
      }

      if (openViewInfo.intentData.size() > 1) {
        for (Map.Entry<String, String> intentItem : openViewInfo.intentData.entrySet()) {
          String intentKey = intentItem.getKey().trim();
          String intentVal = intentItem.getValue().trim();
          if (intentKey.contains("className") || intentKey.equals("jump")) {
            continue;
          }

          if (intentVal.equals("false") || intentVal.equals("true")) {
            intent.putExtra(intentKey, Boolean.parseBoolean(intentVal));
          } else {
            intent.putExtra(intentKey, intentVal);
          }
        }
      }

      if (openViewInfo.url != null && openViewInfo.url.contains("http")) {
        intent.putExtra("openViewJson", jsData);
        intent.putExtra("newJsType", true);
        intent.putExtra("newJsGobackKey", false);
        intent.putExtra("openViewFinish", !openViewInfo.retain);
      }
    } else { //默认webview打开
      if (openViewInfo.url != null) {
        if (openViewInfo.url.contains("http")) {
          intent.setClass(activity, clsAct);
          intent.putExtra("openViewJson", jsData);
          intent.putExtra("newJsType", true);
          intent.putExtra("newJsGobackKey", false);
          intent.putExtra("openViewFinish", !openViewInfo.retain);
        } else {
          intent = null;
        }
      } else {
        intent = null;
      }
    }

    return intent;
  }

  /**
   * Empty bridge callbacks; the *2 hooks below are likewise empty and exist for subclasses, and
   * the listener in initEvents calls them.
   */
  @Override
  public void onNetProxyFailed(
      String url, String type, int errCode, String errMsg, long diffMs) {}

  @Override
  public void onNetProxySuccess(String url, String type, String errCode, long diffMs) {}

  public void onProgressChanged2(int newProgress) {}

  public void onPageStarted2(String url) {}

  public void onPageFinished2(String url) {}

  public void onReceiveTitle2(String title) {}

  @Override
  public int getLayoutId() {
    return R.layout.fragment_web_base;
  }

  /**
   * Tells the page jsPageHide and moves the bridge to the background. When the activity is
   * finishing, it drops every handler callback so no timeout or delayed callback runs afterwards.
   */
  @Override
  public void onPause() {
    super.onPause();

    paused = true;
    if (webView != null) {
      webView.onPause();
      webView.send("jsPageHide", "");
    }
    if (jsBridge != null) {
      jsBridge.onBackground();
    }

    if (activity.isFinishing()) {
      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (webView != null) {
      webView.onResume();
      if (paused) {
        webView.send("jsPageShow", "");
      }
    }
  }

  /**
   * Reloads the page each time the fragment becomes visible again.
   */
  @Override
  public void onHiddenChanged(boolean flag) {
    super.onHiddenChanged(flag);
    if (!flag) {
      if (webView != null) {
        webView.reload();
      }
    }
  }

  /**
   * After returning from a screen opened by openView, reloads the page and sends gobackCB; the
   * flag is cleared either way.
   */
  @Override
  public void onStart() {
    super.onStart();
    if (webView != null && openedNewView) {
      webView.reload();
    }
    if (webView != null && openedNewView) {
      webView.send("gobackCB");
    }

    openedNewView = false;
  }

  /**
   * Cancels any pending load timeout first. An empty name sends nothing; otherwise the function is
   * called with empty data after 500 ms, and skipped if the web view is gone by then.
   */
  protected void sendCallback(final String callbackFunc) {
    cancelTimeout();
    if (TextUtils.isEmpty(callbackFunc) || callbackFunc.length() <= 0) {
      return;
    }
    handler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            if (webView != null) {
              webView.send(callbackFunc, "");
            }
          }
        },
        500);
  }

  /**
   * A file is renamed to its path plus the current milliseconds and then deleted. A directory has
   * its children removed depth-first before it is deleted itself, and a path that does not exist
   * is left alone. Return values of rename and delete are ignored.
   */
  private static void deleteRecursive(File fileOrDirectory) {
    if (fileOrDirectory.isFile()) {
      File to = new File(fileOrDirectory.getAbsolutePath() + System.currentTimeMillis());
      fileOrDirectory.renameTo(to);
      to.delete();
    } else if (fileOrDirectory.isDirectory()) {
      File[] children = fileOrDirectory.listFiles();
      if (children == null || children.length == 0) {
        fileOrDirectory.delete();
      } else {
        for (File child : children) {
          deleteRecursive(child);
        }
        fileOrDirectory.delete();
      }
    }
  }

  /**
   * Must run before initEvents, which uses the handler and these views. The no-argument Handler
   * binds to the calling thread's looper.
   */
  @Override
  public void initData() {
    super.initData();
    openedNewView = false;
    // 初始化
    if (h5CacheManager == null) {
      h5CacheManager = new EkwH5CacheManager(activity.getFilesDir());
    }
    webView = findView(R.id.common_wv);

    loadingView = findView(R.id.loading_view);
    againLoadingView = findView(R.id.again_loading_view);
    loadingImage = findView(R.id.loading_iv);
    reloadHintView = findView(R.id.tv_reload_hint);
    if (handler == null) {
      handler = new Handler();
    }
  }

  @Override
  public void initEvents() {
    super.initEvents();
    if (loadingImage != null) {
      loadingImage.setImageResource(R.drawable.load_anim_web);
      ((AnimationDrawable) loadingImage.getDrawable()).start();
    }
    if (webView != null) {
      webView.setWebViewListener(
          new EkwWebViewListener() {
            @Override
            public void onProgressChanged(ViewGroup webView, int newProgress) {
              LogUtils.logVerbose(tag, "onProgressChanged===>" + newProgress);
              onProgressChanged2(newProgress);
            }

            @Override
            public void onPageFinished(ViewGroup view, String url) {
              LogUtils.logVerbose(tag, "onPageFinished===> url=" + url + " mMainUrl=" + mainUrl);
              // The loading view hides only for the main URL (outside URLs always count), or for
              // any non-null URL when mainUrl is unset. The retry view and placeholder hide only
              // if no error happened since the page started.
              if (urlOutside
                  || (url != null && (mainUrl == null || urlMatches(url, mainUrl)))) {
                if (loadingView != null) {
                  loadingView.setVisibility(View.GONE);
                }
                if (loadSucceeded) {
                  if (againLoadingView != null) {
                    againLoadingView.setVisibility(View.GONE);
                  }
                  if (showPlaceholderOnLoad && placeholderView != null) {
                    placeholderView.setVisibility(View.GONE);
                  }
                }
              }

              // Without a network, the retry view shows even after a finish that looked
              // successful.
              if (!NetworkUtils.checkNetwork(activity)) {
                if (againLoadingView != null) {
                  againLoadingView.setVisibility(View.VISIBLE);
                }
              }

              cancelTimeout();
              onPageFinished2(url);
            }

            @Override
            public void onLoadStart(ViewGroup webView, String url) {
              LogUtils.logVerbose(tag, "===>onLoadStart");
              // The placeholder shows only when the URL equals mainUrl ignoring case, without the
              // decoding urlMatches does.
              if (url != null && url.equalsIgnoreCase(mainUrl)) {
                if (showPlaceholderOnLoad && placeholderView != null) {
                  placeholderView.setVisibility(View.VISIBLE);
                }
              }
              if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
              }

              startTimeout();
            }

            @Override
            public void onPageStarted(ViewGroup view, String url) {
              LogUtils.logVerbose(tag, "===>onPageStarted");
              onPageStarted2(url);

              loadSucceeded = true;
            }

            @Override
            public void onReceiveTitle(ViewGroup view, String title) {
              LogUtils.logVerbose(tag, "onReceiveTitle===>" + title);
              onReceiveTitle2(title);
            }

            @Override
            public void onReceivedError(
                ViewGroup view, int errorCode, String description, String failingUrl) {
              LogUtils.logVerbose(
                  tag, "onReceivedError===> errorCode=" + errorCode + " description=" + description);
              if (againLoadingView != null) {
                againLoadingView.setVisibility(View.VISIBLE);
              }
              // Stops the coming page finish from hiding the retry view.
              loadSucceeded = false;

              cancelTimeout();
            }
          });
    }

    if (againLoadingView != null) {
      againLoadingView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          webView.stopLoad();
          againLoadingView.setVisibility(View.GONE);
          reloadWeb();
        }
      });
    }

    // Must come before loadUrl, because appendParams and initJsBridge read commonData.
    initCommonData();
    loadUrl(initialUrl);
  }

  /**
   * Retry hook called by the retry view; subclasses may override it to load something other than
   * the current page.
   */
  protected void reloadWeb() {
    webView.reload();
  }
}
