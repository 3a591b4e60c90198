/* Stand-in for OkGo 3.x (com.lzy.net:okgo), which is not served here: the state of one download
 * task, shared by the task, its listeners and DownloadManager. */
package com.lzy.okgo.model;

import com.lzy.okgo.request.base.Request;

public class Progress {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    public float fraction;
    /**
     * -1 while the length is unknown.
     */
    public long totalSize = -1;
    public long currentSize;
    public volatile int status = NONE;
    public Request<?, ? extends Request> request;
    public Throwable exception;
}
