/*
 * Gets a course's package file, handing back a local cached copy immediately when one exists and
 * otherwise starting a resumable download into StoragePaths.customDir. Each download gets a
 * DownloadListener that forwards its progress, success and failure to the single DownloadCallback,
 * tagged with the entity it was started for. URLs listed in loadingUrls are skipped by download
 * and are removed once their download finishes either way.
 */
package com.lanvifen.wisdom.teacher.manager;

import android.content.Context;

import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.greendao.entity.CourseEntity;
import com.lanvifen.wisdom.teacher.helper.CacheInitializer;
import com.lanvifen.wisdom.teacher.net.HttpRequester;
import com.lanvifen.wisdom.teacher.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CoursePackageDownloader {
    private List<String> loadingUrls = new ArrayList<>();
    private HttpRequester requester;
    private DownloadCallback callback;

    public interface DownloadCallback {
        void onSuccess(CourseEntity entity, String zipPath);

        void onProgress(CourseEntity entity, float progress);

        void onError(CourseEntity entity, int errorCode, String errorMsg);
    }

    public CoursePackageDownloader(Context context, DownloadCallback callback) {
        this.callback = callback;
        requester = new HttpRequester(context);
        // Creates the target directory up front, so downloads started later have somewhere to
        // write.
        FileUtils.createDir(StoragePaths.customDir);
    }

    public void download(CourseEntity entity) {
        String url = entity.getPkgUrl();
        // A URL already in loadingUrls, or a missing requester, makes the call return silently
        // with no callback.
        if (requester != null && !loadingUrls.contains(url)) {
            String localPath = CacheInitializer.getCachePath(url);
            // When the cached file exists, onSuccess is called synchronously with the cache path
            // and no request is made.
            if (new File(localPath).exists()) {
                if (callback != null) {
                    callback.onSuccess(entity, localPath);
                }
            } else {
                // The saved file name comes from the URL, inside the shared custom directory.
                requester.downloadResumable(url, StoragePaths.customDir,
                        FileUtils.getFileName(url), new DownloadListener(entity));
            }
        }
    }

    /**
     * remove true drops the download task and false only pauses it. Neither case calls back.
     */
    public void controlTask(String url, boolean remove) {
        if (requester != null) {
            if (remove) {
                requester.removeDownload(url);
            } else {
                requester.pauseDownload(url);
            }
        }
    }

    /**
     * Captures the entity at start time, so every event for this download reports the right
     * course.
     */
    private class DownloadListener implements com.lanvifen.wisdom.teacher.net.DownloadCallback {
        private CourseEntity entity;

        public DownloadListener(CourseEntity courseEntity) {
            this.entity = courseEntity;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onLoading(float progress) {
            if (CoursePackageDownloader.this.callback != null) {
                CoursePackageDownloader.this.callback.onProgress(entity, progress);
            }
        }

        @Override
        public void onSuccess(String filePath, long timeConsumed) {
            // Removing the URL on success or failure lets download be called again for the same
            // package.
            CoursePackageDownloader.this.loadingUrls.remove(entity.getPkgUrl());
            if (CoursePackageDownloader.this.callback != null) {
                CoursePackageDownloader.this.callback.onSuccess(entity, filePath);
            }
        }

        @Override
        public void onFailure(int errorCode, String failedUrl, String errorMsg, long timeConsumed) {
            CoursePackageDownloader.this.loadingUrls.remove(entity.getPkgUrl());
            if (CoursePackageDownloader.this.callback != null) {
                CoursePackageDownloader.this.callback.onError(entity, errorCode, errorMsg);
            }
        }
    }

}
