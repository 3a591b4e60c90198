/*
 * Background job that deletes cached data for the settings screen. The clearAll flag on the shared
 * ClearConfirmListener picks one of two paths: wipe the general media, temp and app caches, or
 * wipe the offline package files, the slide folder and the course database.
 */
package com.lanvifen.wisdom.teacher.activity.usercenter;

import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.db.dao.CourseDatabase;
import com.lanvifen.wisdom.teacher.utils.CacheUtils;

class ClearCacheTask implements Runnable {
    final ClearConfirmListener listener;

    ClearCacheTask(ClearConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The flag is read from the same listener that ClearFinishTask reads, so the deletion and
        // the label that gets reset always match the user's choice.
        if (listener.clearAll) {
            CacheUtils.deleteDir(StoragePaths.packageDir);
            CacheUtils.deleteDir(StoragePaths.imagesDir);
            CacheUtils.deleteDir(StoragePaths.soundDir);
            CacheUtils.deleteDir(StoragePaths.videoDir);
            CacheUtils.deleteDir(StoragePaths.tempDir);
            CacheUtils.clearInternalCache();
            CacheUtils.clearExternalCache();
        } else {
            CacheUtils.deleteFiles(StoragePaths.offpkgDir);
            CacheUtils.deleteDir(StoragePaths.pptDir);
            CourseDatabase.getInstance().clearAll();
        }
    }
}
