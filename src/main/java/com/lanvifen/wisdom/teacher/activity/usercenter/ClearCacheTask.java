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
        if (listener.clearAll) {
            CacheUtils.deleteDir(StoragePaths.PACKAGE_DIR);
            CacheUtils.deleteDir(StoragePaths.IMAGES_DIR);
            CacheUtils.deleteDir(StoragePaths.SOUND_DIR);
            CacheUtils.deleteDir(StoragePaths.VIDEO_DIR);
            CacheUtils.deleteDir(StoragePaths.TEMP_DIR);
            CacheUtils.clearInternalCache();
            CacheUtils.clearExternalCache();
        } else {
            CacheUtils.deleteFiles(StoragePaths.OFFPKG_DIR);
            CacheUtils.deleteDir(StoragePaths.PPT_DIR);
            CourseDatabase.getInstance().clearAll();
        }
    }
}
