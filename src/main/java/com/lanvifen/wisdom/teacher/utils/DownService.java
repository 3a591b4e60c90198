/*
 * A bound service that fetches the update package. Binding with a url starts a resumable download
 * through HttpRequester, whose callback relays percent progress and failures to a single
 * DownListener. On success, the file's MD5 is checked against the MD5 in the update info kept in
 * preferences before DeviceChecker installs it. When the service is destroyed, the listener is
 * cleared and the transfer is paused.
 */
package com.lanvifen.wisdom.teacher.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.entity.UpdateEntity;
import com.lanvifen.wisdom.teacher.helper.DeviceChecker;
import com.lanvifen.wisdom.teacher.net.DownloadCallback;
import com.lanvifen.wisdom.teacher.net.HttpRequester;

import java.io.File;

/**
 * Downloads the new app version (bound with extra "url") into StoragePaths.packageDir: the bytes go
 * to wistea.apk.tmp, which becomes wistea.apk when complete. A complete file whose MD5 matches the
 * stored update info is installed; any other is deleted and reported as a failure.
 */
public class DownService extends Service {
    private static final String TAG = "DownService";
    private static final String APK_NAME = "wistea.apk";

    public interface DownListener {
        /**
         * Percent done, 0 to 100.
         */
        void onProgress(long progress);

        void onFailure(String path);
    }

    /**
     * Local clients reach the service instance through getService to set the listener or cancel
     * the download.
     */
    public class DownBinder extends Binder {
        public DownService getService() {
            return DownService.this;
        }
    }

    private final DownBinder binder = new DownBinder();
    private HttpRequester requester;
    private DownListener downListener;
    private String url;

    @Override
    public void onCreate() {
        super.onCreate();
        // The requester gets the application context rather than the service.
        requester = new HttpRequester(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The download starts before the client receives the binder, so a listener set afterwards
        // can miss the earliest progress.
        url = intent.getStringExtra("url");
        startDownload();
        return binder;
    }

    public void setDownListener(DownListener downListener) {
        this.downListener = downListener;
    }

    public void startDownload() {
        // With no url nothing is requested, and the expected apk path is reported as failed to
        // whatever listener is set.
        if (StringUtils.isEmpty(url)) {
            notifyFailure(StoragePaths.packageDir + APK_NAME);
            return;
        }
        requester.downloadResumable(url, StoragePaths.packageDir, APK_NAME, new DownloadCallback() {
            @Override
            public void onSuccess(String filePath, long costTime) {
                String md5 = expectedMd5();
                // A missing update record or MD5 counts as a mismatch, so the file is deleted
                // rather than installed. The comparison ignores case, so an uppercase stored hash
                // matches a lowercase computed one.
                if (md5 != null && md5.equalsIgnoreCase(Md5Utils.md5OfFile(new File(filePath)))) {
                    // Progress is set to 100 only after the hash matches, just before installing.
                    notifyProgress(100);
                    DeviceChecker.installApk(getApplicationContext());
                } else {
                    LogUtils.logDebug(TAG, "md5 mismatch, expected " + md5);
                    FileUtils.delete(filePath);
                    notifyFailure(filePath);
                }
            }

            @Override
            public void onFailure(int errorCode, String requestUrl, String errorContent, long costTime) {
                LogUtils.logDebug(TAG, "download failed: " + errorCode + " " + errorContent);
                notifyFailure(StoragePaths.packageDir + APK_NAME);
            }

            @Override
            public void onLoading(float progress) {
                // The float percent is truncated, so 99.7 is reported as 99.
                notifyProgress((long) progress);
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Stops the download and deletes what it has written so far.
     */
    public void cancelDownload() {
        // url is set only in onBind, so before any bind there is nothing to cancel.
        if (url != null) {
            requester.removeDownload(url);
        }
    }

    /**
     * The MD5 of the latest version, as UpdateManager stored it with the update info.
     */
    private String expectedMd5() {
        // Reads the JSON kept under sp_update_json_result; when it parses to null, null is
        // returned and the finished download is treated as a mismatch.
        UpdateEntity entity = JsonHelper.parse(SpUtils.getString("sp_update_json_result", ""), UpdateEntity.class);
        return entity == null ? null : entity.getMD5();
    }

    private void notifyProgress(long progress) {
        if (downListener != null) {
            downListener.onProgress(progress);
        }
    }

    private void notifyFailure(String path) {
        if (downListener != null) {
            downListener.onFailure(path);
        }
    }

    @Override
    public void onDestroy() {
        // Nobody is bound any more: a running download pauses and can resume from its temp file.
        downListener = null;
        if (url != null) {
            requester.pauseDownload(url);
        }
        super.onDestroy();
    }
}
