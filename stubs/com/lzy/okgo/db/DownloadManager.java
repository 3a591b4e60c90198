/* Stand-in for OkGo 3.x (com.lzy.net:okgo), which is not served here: the store of download
 * progress by task tag. The library keeps it in a database; here it lives for the process. */
package com.lzy.okgo.db;

import com.lzy.okgo.model.Progress;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();
    private final Map<String, Progress> progressMap = new ConcurrentHashMap<>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    public Progress get(String tag) {
        return tag == null ? null : progressMap.get(tag);
    }

    public void replace(Progress progress) {
        if (progress != null && progress.tag != null) {
            progressMap.put(progress.tag, progress);
        }
    }

    public void delete(String tag) {
        if (tag != null) {
            progressMap.remove(tag);
        }
    }
}
