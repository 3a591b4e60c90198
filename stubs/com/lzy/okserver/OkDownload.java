/* Stand-in for OkServer 2.x (com.lzy.net:okserver), which is not served here: the registry of
 * download tasks by tag. Only the members the app calls. */
package com.lzy.okserver;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OkDownload {
    private static final OkDownload instance = new OkDownload();
    private final Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();

    private OkDownload() {
    }

    public static OkDownload getInstance() {
        return instance;
    }

    /**
     * The task of this tag, created from the request when there is none yet.
     */
    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        DownloadTask task = instance.taskMap.get(tag);
        if (task == null) {
            task = new DownloadTask(tag, request);
            instance.taskMap.put(tag, task);
        }
        return task;
    }

    /**
     * The task of progress.tag, rebuilt from a stored progress when there is none yet.
     */
    public static DownloadTask restore(Progress progress) {
        DownloadTask task = instance.taskMap.get(progress.tag);
        if (task == null) {
            task = new DownloadTask(progress);
            instance.taskMap.put(progress.tag, task);
        }
        return task;
    }

    public DownloadTask getTask(String tag) {
        return tag == null ? null : taskMap.get(tag);
    }

    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    public DownloadTask removeTask(String tag) {
        return taskMap.remove(tag);
    }

    /**
     * Pauses in map order, whereas OkDownload pauses the tasks that are not loading before the
     * loading ones, so a waiting task does not start as another pauses.
     */
    public void pauseAll() {
        for (DownloadTask task : new ArrayList<>(taskMap.values())) {
            task.pause();
        }
    }

    /**
     * Removes in map order, whereas OkDownload removes the tasks that are not loading before the
     * loading ones.
     */
    public void removeAll(boolean isDeleteFile) {
        for (DownloadTask task : new ArrayList<>(taskMap.values())) {
            task.remove(isDeleteFile);
        }
    }
}
