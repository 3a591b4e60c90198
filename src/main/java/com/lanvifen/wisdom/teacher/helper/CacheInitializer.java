/*
 * Works out where course packages are cached on disk. init derives the per-user folder from the
 * saved uid, stores it in the shared StoragePaths.customDir, and creates both folders. The two
 * path getters start init on first use, so callers may skip calling init themselves.
 */
package com.lanvifen.wisdom.teacher.helper;

import com.lanvifen.cphelper.Config;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.utils.FileUtils;
import com.lanvifen.wisdom.teacher.utils.SpUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;

import java.io.File;

/**
 * Sets up the course package folder: one folder per user under the offline package folder, so
 * the offline cache clearing (offpkgDir) covers it.
 */
public class CacheInitializer {

    public static void init() {
        String uid = SpUtils.getString(Config.SP_USER_UID, "");
        // uid "123" gives offpkgDir + "123/"; an empty uid puts packages straight in offpkgDir.
        StoragePaths.customDir = StringUtils.isEmpty(uid)
                ? StoragePaths.offpkgDir : StoragePaths.offpkgDir + uid + "/";
        // The parent folder is created before the user folder inside it.
        FileUtils.createDir(StoragePaths.offpkgDir);
        FileUtils.createDir(StoragePaths.customDir);
    }

    /**
     * The local path of the course package downloaded from url.
     */
    public static String getCachePath(String url) {
        // customDir stays fixed until init runs again, so after the user changes, init has to be
        // called again to move to the new uid's folder.
        if (StoragePaths.customDir == null) {
            init();
        }
        // Only the url's file name is kept, so two urls that end in the same file name share one
        // cache path.
        return StoragePaths.customDir + FileUtils.getFileName(url);
    }

    public static File getPackageFile(String url) {
        return new File(getCachePath(url));
    }
}
