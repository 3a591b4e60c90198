/*
 * Sends the app's HTTP calls through the shared HttpProxy and DownloadService and turns their
 * callbacks into RequestCallback, DownloadCallback and UploadCallback events. The constructor
 * takes one snapshot of the stored user id and token. GET and POST build default parameters from
 * that snapshot with buildHeaders, and mergeParams lays the caller's parameters over them. Most
 * paths pass the URL through LanResourceResolver, each measures elapsed time from the call, and
 * downloads write to a ".tmp" name that is renamed on success.
 */
package com.lanvifen.wisdom.teacher.net;

import android.content.Context;

import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge.CommonData;
import com.lanvifen.http.common.HttpProxy;
import com.lanvifen.http.common.imp.BaseProgressCallBack;
import com.lanvifen.http.common.interfaces.CallBack;
import com.lanvifen.http.common.interfaces.ProgressCallBack;
import com.lanvifen.http.okgoclient.exception.ResultException;
import com.lanvifen.http.okgoclient.service.DownloadService;
import com.lanvifen.wisdom.teacher.MyApplication;
import com.lanvifen.wisdom.teacher.analytics.AppVersion;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.lan.LanResourceResolver;
import com.lanvifen.wisdom.teacher.utils.DeviceUtils;
import com.lanvifen.wisdom.teacher.utils.FileUtils;
import com.lanvifen.wisdom.teacher.utils.SpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HttpRequester {

    /**
     * Built only in the constructor, so a login or logout stored later is not seen until a new
     * HttpRequester is created.
     */
    private CommonData commonData;

    public HttpRequester(Context context) {
        commonData = buildCommonData();
    }

    private CommonData buildCommonData() {
        CommonData commonData = new CommonData();
        String uid = SpUtils.getString("sp_user_uid", "");
        commonData.uid = uid;
        commonData.token = SpUtils.getString("sp_user_token", "");
        // An empty or "-1" uid counts as no user: both uid and token become null, so buildHeaders
        // leaves them out. For example, a stored uid of "-1" with any token sends neither header.
        if ("".equals(uid) || "-1".equals(uid)) {
            commonData.uid = null;
            commonData.token = null;
        }
        commonData.downloadPath = StoragePaths.soundDir;
        commonData.crtPath = "server_wildcard_lanvifen_com_20160429.cer";
        commonData.onlineMode = true;
        commonData.useHttps = true;
        // The map is created if absent and then cleared, so httpParams holds only v and
        // driverCode, which buildHeaders copies into each GET and POST.
        if (commonData.httpParams == null) {
            commonData.httpParams = new HashMap<>();
        }
        commonData.httpParams.clear();
        commonData.httpParams.put("v", AppVersion.version);
        commonData.httpParams.put("driverCode", "3.0.0");

        return commonData;
    }

    /**
     * Sends token and uid when present, because the empty removal list excludes nothing. HTTPS is
     * used only when the application treats apipath as an HTTPS URL and commonData.useHttps is
     * set, which buildCommonData always does.
     */
    public void postAuthorized(String apipath, Map<String, String> params, Object tag, final int requestCode, final RequestCallback callback) {
        Map<String, String> allParams = mergeParams(buildHeaders(commonData, ""), params);
        boolean useHttps = MyApplication.getInstance().isHttpsUrl(apipath)
                && commonData.useHttps;
        doPost(apipath, allParams, tag, requestCode, useHttps, callback);
    }

    /**
     * Leaves out token and uid even for a logged-in user. v is still sent because "token,uid" does
     * not contain "v". Caller params with those keys still go through, because mergeParams applies
     * them last.
     */
    public void postPublic(String apipath, Map<String, String> params, Object tag, final int requestCode, final RequestCallback callback) {
        Map<String, String> allParams = mergeParams(buildHeaders(commonData, "token,uid"), params);
        boolean useHttps = MyApplication.getInstance().isHttpsUrl(apipath)
                && commonData.useHttps;
        doPost(apipath, allParams, tag, requestCode, useHttps, callback);
    }

    /**
     * The URL is resolved through LanResourceResolver only for sending. Callbacks receive the
     * unresolved url.
     */
    private void doPost(final String url, Map<String, String> allParams, Object tag, final int requestCode, boolean useHttps, final RequestCallback callback) {
        // Taken before the request is queued, so the reported cost includes waiting and network
        // time.
        final long startTime = System.currentTimeMillis();
        HttpProxy.getInstance().post(LanResourceResolver.resolveUrl(url), tag, allParams, useHttps, new CallBack() {
            @Override
            public void onStart() {
                if (callback != null) callback.onStart(requestCode);
            }

            // Cached and network results both reach onSuccess with the same arguments, so the
            // caller cannot tell which one it got.
            @Override
            public void onCacheSuccess(String result) {
                if (callback != null)
                    callback.onSuccess(url, result, requestCode, System.currentTimeMillis() - startTime);

            }

            @Override
            public void onError(int status, Throwable ex) {
                if (callback != null) {
                    // The error is read as a ResultException so its code and toast text can be
                    // passed to the caller.
                    ResultException e = (ResultException) ex;
                    callback.onFailure(url, e.getCode(), e.getToast(), requestCode, System.currentTimeMillis() - startTime);
                }

            }

            @Override
            public void onSuccess(String value) {
                if (callback != null)
                    callback.onSuccess(url, value, requestCode, System.currentTimeMillis() - startTime);

            }

            @Override
            public void onFinish() {

            }
        });
    }

    public void downloadToCache(String url, DownloadCallback callback) {
        // Tags the download with its own url and takes the local name from the URL. downloadToTemp
        // and downloadFile differ from this method only in the target directory.
        downloadWithParams(url, url, StoragePaths.videoDir, FileUtils.getFileName(url), callback);
    }

    /**
     * Cancels HttpProxy requests started with this tag; downloads from downloadWithParams use the
     * url they were given as their tag.
     */
    public void cancelRequest(String tag) {
        HttpProxy.getInstance().cancelTag(tag);
    }

    public void downloadToTemp(String url, DownloadCallback callback) {
        downloadWithParams(url, url, StoragePaths.pptDir, FileUtils.getFileName(url), callback);
    }

    /**
     * Acts on DownloadService entries, which downloadResumable starts keyed by url, not on
     * HttpProxy downloads.
     */
    public void removeDownload(String url) {
        DownloadService.getInstance().remove(url);
    }

    /**
     * GET counterpart of postAuthorized, with the same token and uid inclusion and the same HTTPS
     * rule.
     */
    public void getAuthorized(String apipath, Map<String, String> params, Object tag, final int requestCode, RequestCallback callback) {
        Map<String, String> allParams = mergeParams(buildHeaders(commonData, ""), params);
        boolean useHttps = MyApplication.getInstance().isHttpsUrl(apipath)
                && commonData.useHttps;
        doGet(apipath, allParams, tag, requestCode, useHttps, callback);
    }

    private void doGet(final String url, Map<String, String> allParams, Object tag, final int requestCode, boolean useHttps, final RequestCallback callback) {
        final long startTime = System.currentTimeMillis();
        HttpProxy.getInstance().get(LanResourceResolver.resolveUrl(url), tag, allParams, useHttps, new CallBack() {
            @Override
            public void onStart() {
                if (callback != null) callback.onStart(requestCode);
            }

            @Override
            public void onCacheSuccess(String result) {
                if (callback != null)
                    callback.onSuccess(url, result, requestCode, System.currentTimeMillis() - startTime);

            }

            @Override
            public void onError(int status, Throwable ex) {
                if (callback != null) {
                    ResultException e = (ResultException) ex;
                    callback.onFailure(url, e.getCode(), e.getToast(), requestCode, System.currentTimeMillis() - startTime);
                }
            }

            @Override
            public void onSuccess(String s) {
                if (callback != null)
                    callback.onSuccess(url, s, requestCode, System.currentTimeMillis() - startTime);

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * null is passed where GET and POST pass their parameter map, so downloads carry neither the
     * user token nor the default parameters. The tag is passed separately from the url so it can
     * be used for cancelling.
     */
    public void downloadWithParams(final String url, final Object tag,
                                   final String localPath, final String localFileName, final DownloadCallback callback) {
        final long startTime = System.currentTimeMillis();
        boolean useHttps = MyApplication.getInstance().isHttpsUrl(url)
                && commonData.useHttps;
        // Saves under localFileName plus ".tmp" so the final name appears only after the rename in
        // onSuccess; for example, "a.ppt" downloads as "a.ppt.tmp".
        HttpProxy.getInstance().download(LanResourceResolver.resolveUrl(url), tag, null,
                localPath, localFileName + ".tmp", useHttps, new ProgressCallBack() {
                    @Override
                    public void onStart() {
                        if (callback != null) callback.onStart();
                    }

                    @Override
                    public void onCacheSuccess(String result) {

                    }

                    @Override
                    public void onError(int status, Throwable ex) {
                        if (callback != null) {
                            ResultException e = (ResultException) ex;
                            // The URL reported here comes from the exception, not from the url
                            // argument.
                            callback.onFailure(e.getCode(), e.getRequestUrl(), e.getToast(), (System.currentTimeMillis() - startTime));
                        }
                    }

                    @Override
                    public void onSuccess(String tempPath) {
                        // Reports the final path built from the arguments, not the library's
                        // temporary path.
                        String filePath = localPath + localFileName;
                        // localPath and localFileName are joined directly, so localPath must end
                        // with a path separator; "dir/" and "a.ppt" give "dir/a.ppt".
                        FileUtils.renameFile(tempPath, filePath);
                        if (callback != null) {
                            callback.onSuccess(filePath, (System.currentTimeMillis() - startTime));
                        }
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onProgress(float progress, long total, long current) {
                        // The library's progress value is scaled to a percentage, so 0.25 is
                        // reported as 25.
                        if (callback != null) callback.onLoading(progress * 100);
                    }
                });
    }

    public void downloadFile(String url, DownloadCallback callback) {
        downloadWithParams(url, url, StoragePaths.soundDir, FileUtils.getFileName(url), callback);
    }

    /**
     * Resumable variant run by DownloadService and keyed by url, the same key pauseDownload and
     * removeDownload use. The final path is built as in downloadWithParams, from localPath plus
     * localFileName.
     */
    public void downloadResumable(final String url, final String localPath,
                                  final String localFileName, final DownloadCallback callback) {
        final long startTime = System.currentTimeMillis();
        // Unlike downloadWithParams, the url is sent without LanResourceResolver and without an
        // HTTPS choice, and DownloadCallback.onStart is not called on this path.
        DownloadService.getInstance().start(url, localPath, localFileName + ".tmp", new BaseProgressCallBack() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onProgress(float progress, long total, long current) {
                super.onProgress(progress, total, current);
                if (callback != null) callback.onLoading(progress * 100);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String tempPath) {
                super.onSuccess(tempPath);
                String filePath = localPath + localFileName;
                FileUtils.renameFile(tempPath, filePath);
                if (callback != null) {
                    callback.onSuccess(filePath, (System.currentTimeMillis() - startTime));
                }
            }

            @Override
            public void onError(int status, Throwable ex) {
                super.onError(status, ex);
                if (callback != null) {
                    ResultException e = (ResultException) ex;
                    callback.onFailure(e.getCode(), e.getRequestUrl(), e.getToast(), (System.currentTimeMillis() - startTime));
                }
            }
        });

    }

    public void pauseDownload(String url) {
        DownloadService.getInstance().pause(url);
    }

    /**
     * Builds its own parameter map instead of calling buildHeaders, so uploads carry os, v,
     * driverCode and the file but no token, uid or deviceToken. Success reports the url argument,
     * while failure reports the exception's URL.
     */
    public void uploadFile(final String url, final String filekey, final String filePath, final int requestCode, final UploadCallback callback) {
        final long startTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("os", "Android");
        params.put("v", AppVersion.version);
        params.put("driverCode", "3.0.0");
        params.put("file", new File(filePath));
        // HTTPS here follows only the application's URL check and ignores commonData.useHttps.
        boolean useHttps = MyApplication.getInstance().isHttpsUrl(url);
        HttpProxy.getInstance().upload(LanResourceResolver.resolveUrl(url), url, null, params, useHttps, new ProgressCallBack() {
            @Override
            public void onStart() {
                if (callback != null) callback.onStart(requestCode);
            }

            @Override
            public void onCacheSuccess(String result) {

            }

            @Override
            public void onError(int status, Throwable ex) {
                if (callback != null) {
                    ResultException e = (ResultException) ex;
                    callback.onFailure(e.getRequestUrl(), e.getCode(), e.getToast(), requestCode, (System.currentTimeMillis() - startTime));
                }
            }

            @Override
            public void onSuccess(String value) {
                if (callback != null)
                    callback.onSuccess(url, value, requestCode, (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(float progress, long total, long current) {
                if (callback != null) callback.onLoading(progress * 100, requestCode);
            }
        });

    }


    /**
     * 将新的Map合并到旧的Map的副本中
     */
    private static Map<String, String> mergeParams(Map<String, String> src, Map<String, String> dest) {
        //如果新的为null直接返回旧的
        if (dest == null) return src;
        //旧的为null直接返回新的，以下可以确定旧的不会null
        if (src == null) {
            // A new map is made only when both maps exist; otherwise the non-null map is returned
            // as it is.
            return dest;
        }
        // Caller entries overwrite defaults with the same key; for example, a caller v of "2"
        // replaces AppVersion.version in the sent parameters.
        Map<String, String> newParams = new HashMap<>(src);//复制旧的
        newParams.putAll(dest);
        return newParams;
    }

    /**
     * 根据公共数据构建请求头
     *
     * @param mustRemoveParams 要忽略的参数:token,uid,v
     */
    private static Map<String, String> buildHeaders(CommonData commonData, String mustRemoveParams) {
        // os and deviceToken are added before the null check, so even a missing CommonData gives a
        // map with those two entries.
        Map<String, String> result = new HashMap<>();
        //默认加上os, deviceToken
        result.put("os", "Android");
        result.put("deviceToken", DeviceUtils.getDeviceToken());
        if (commonData == null) {
            return result;
        }
        //决定是否加上token,uid
        if (!mustRemoveParams.contains("token") && commonData.token != null) {
            result.put("token", commonData.token);
        }
        // The removal list is matched by substring, so "token,uid" drops uid here just as it
        // dropped token above; a null value is skipped either way.
        if (!mustRemoveParams.contains("uid") && commonData.uid != null) {
            result.put("uid", commonData.uid);
        }
        //加上driveCode,v;最后才考虑v,由可能param要移除v
        if (commonData.httpParams != null) {
            // driverCode is copied whenever it is present; the removal list has no effect on it.
            if (commonData.httpParams.containsKey("driverCode")) {
                result.put("driverCode", commonData.httpParams.get("driverCode"));
            }
            if (commonData.httpParams.containsKey("v") && !mustRemoveParams.contains("v")) {
                result.put("v", commonData.httpParams.get("v"));
            }
        }

        return result;
    }


}
