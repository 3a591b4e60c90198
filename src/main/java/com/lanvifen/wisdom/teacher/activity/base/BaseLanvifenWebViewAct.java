/*
 * Connects a web page's JavaScript bridge to native features. setupData fills a static CommonData
 * once, holding user credentials, download path, certificate name, HTTPS mode and HTTP parameters.
 * It stays shared until resetCommonData clears it. customizedLocalEvent routes named actions from
 * the page: it answers the online-mode query through a JS callback, records analytics events,
 * opens LectureActivity, or stops screen capture. Any other action goes to the base class.
 */
package com.lanvifen.wisdom.teacher.activity.base;

import android.content.Intent;

import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.ekwplugins.utils.LANHelper;
import com.lanvifen.wisdom.teacher.activity.lesson.LectureActivity;
import com.lanvifen.wisdom.teacher.analytics.AppVersion;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.analytics.ZhugeTracker;
import com.lanvifen.wisdom.teacher.entity.ZhugeEntity;
import com.lanvifen.wisdom.teacher.manager.ScreenCaptureManager;
import com.lanvifen.wisdom.teacher.utils.DeviceUtils;
import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.lanvifen.wisdom.teacher.utils.SpUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseLanvifenWebViewAct extends EkwWebBaseAct {

    /**
     * Clearing it makes the next setupData rebuild the data, so newly stored uid and token values
     * are read.
     */
    public static void resetCommonData() {
        commonData = null;
    }

    //初始化公共信息
    private static void initCommonData() {
        // The guard means stored values are read only once per reset; later changes to uid or
        // token are not seen until resetCommonData is called.
        if (commonData == null) {
            commonData = new EkwJsBridge.CommonData();
            commonData.uid = SpUtils.getString("sp_user_uid", "");
            commonData.token = SpUtils.getString("sp_user_token", "");
            commonData.downloadPath = StoragePaths.soundDir;
            commonData.crtPath = "server_wildcard_lanvifen_com_20160429.cer";
            commonData.onlineMode = true;
            commonData.useHttps = true;
            // The null check and clear() leave the map holding exactly these four entries, whether
            // or not CommonData's constructor created it.
            if (commonData.httpParams == null) {
                commonData.httpParams = new HashMap<>();
            }
            commonData.httpParams.clear();
            commonData.httpParams.put("v", AppVersion.version);
            commonData.httpParams.put("os", "Android");
            commonData.httpParams.put("driverCode", "3.0.0");
            commonData.httpParams.put("deviceToken", DeviceUtils.getDeviceToken());

            // Inside the guard, so the base class's default web activity is reassigned only on the
            // first build after each reset.
            defaultWebActClassName = BaseLanvifenWebViewAct.class.getName();
        }
    }

    //处理WebView相关事件
    @Override
    public boolean customizedLocalEvent(String action, final String json) {
        LogUtils.logDebug(tag, "customizedLocalEvent===> type=" + action + " json=" + json);
        // Stays true for the four cases handled here; only the default branch replaces it with the
        // superclass's answer.
        boolean isHandled = true;
        switch (action) {
            case "getCourseMode":
                try {
                    // Malformed json throws and is only printed; a missing callBack yields an
                    // empty string, so nothing is sent.
                    final String callBack = new JSONObject(json).optString("callBack");
                    if (null != webView && StringUtils.isNotEmpty(callBack)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // isOnLine is the inverse of LAN mode; with LAN mode on, the page
                                // receives {"isOnLine":false}.
                                final String jsonData = String.format(Locale.getDefault(),
                                        "{\"isOnLine\":%b}", !LANHelper.isLanMode());
                                //此处，在主线程中向JS传递是否在线的结果
                                webView.send(callBack, jsonData);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            /**
             * 诸葛事件统计
             */
            case "zhugeStatisticalEvent":
                // A null parse result is skipped, so unparseable event json is ignored without
                // error.
                ZhugeEntity data = JsonHelper.parse(json, ZhugeEntity.class);
                if (data != null) {
                    ZhugeTracker.trackEvent(data.getEvent(), data.getMaps());
                }
                break;
            case "startCourse":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sets the inherited returnedFromOpenView flag before launching
                        // LectureActivity with the raw event json as its jsonData extra. The
                        // result returns under request code 10002.
                        returnedFromOpenView = true;
                        Intent intent = new Intent(activity, LectureActivity.class);
                        intent.putExtra("jsonData", json);
                        startActivityForResult(intent, 10002);
                    }
                });
                break;
            case "endCourse":
                ScreenCaptureManager.stopCapture(false);
                break;
            default:
                // Unknown actions are delegated, and the superclass's return value decides whether
                // the event counts as handled.
                isHandled = super.customizedLocalEvent(action, json);
                break;
        }
        return isHandled;
    }

    @Override
    public void setupData() {
        // super.setupData runs before initCommonData, so on first launch or after a reset the log
        // shows null.
        super.setupData();
        LogUtils.logDebug(tag, "mJsCommonData===>" + commonData);
        //JS相关
        initCommonData();
    }
}
