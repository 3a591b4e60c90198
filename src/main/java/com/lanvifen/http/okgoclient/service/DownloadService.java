/*
 * Starts, pauses and removes single downloads through the okserver OkDownload manager, keyed by a
 * task name. start first looks the name up among OkDownload's live tasks, then among the saved
 * Progress records of DownloadManager. Only when both miss does it build a new GET request
 * (RxHttps when isEnv is set, RxHttp otherwise) with the given params, headers, and default folder
 * and file name, and save it. It then attaches a listener that forwards okserver events to the
 * BaseProgressCallBack, and decides from the task's status whether to start it, restart it or
 * leave it running. A single shared instance is exposed through getInstance.
 */
package com.lanvifen.http.okgoclient.service;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import com.lanvifen.http.common.imp.BaseProgressCallBack;
import com.lanvifen.http.okgoclient.ConfigManager;
import com.lanvifen.http.okgoclient.exception.ResultException;
import com.lanvifen.http.okgoclient.rx.RxHttp;
import com.lanvifen.http.okgoclient.rx.RxHttps;
import com.lanvifen.http.okgoclient.utils.FileUtils;
import com.lzy.okgo.exception.OkGoException;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.Map;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;

/**
 * 下载服务
 *
 */

public class DownloadService {

    private DownloadService() {

    }

    private static final DownloadService ourInstance = new DownloadService();

    public static DownloadService getInstance() {
        return ourInstance;
    }


    /**
     * 下载之前再判断一次文件是否存在
     *
     * @param fromUrl  路径
     * @param destDir
     * @param fileName
     * @param callback
     */
    public void start(String fromUrl, String destDir, String fileName, BaseProgressCallBack callback) {
        // The URL doubles as the task name, so later calls with the same URL find and reuse the
        // same task.
        start(fromUrl, fromUrl, destDir, fileName, null, null, false, callback);
    }

    public void start(String name, String fromUrl, String destDir, String fileName,
                      Map<String, String> paramsMap, Map<String, String> headMap, boolean isEnv, final BaseProgressCallBack callback) {
        // An in-memory task wins over a saved record, and a saved record wins over building a new
        // request. In those two cases the other arguments (params, headers, folder, file name) are
        // not applied.
        DownloadTask currTask = OkDownload.getInstance().getTask(name);
        if (currTask == null) {
            Progress progress = DownloadManager.getInstance().get(name);
            if (progress != null) {
                currTask = OkDownload.restore(progress);
            } else {
                Request request;
                if (isEnv) {
                    request = RxHttps.getInstance().get(fromUrl);
                } else {
                    request = RxHttp.getInstance().get(fromUrl);
                }
                // The name is also set as the request tag.
                request.params(paramsMap, true).tag(name);

                // A null or empty header map adds no headers.
                if (headMap != null && !headMap.isEmpty()) {
                    for (Map.Entry<String, String> entry : headMap.entrySet()) {
                        request.headers(entry.getKey(), entry.getValue());
                    }
                }

                // Defaults: a null destDir falls back to the configured folder, and a null
                // fileName falls back to the name derived from the URL.
                if (destDir == null) {
                    destDir = ConfigManager.getInstance().getConfig().getFolder();
                }
                if (fileName == null) {
                    fileName = FileUtils.getFileNameFromUrl(fromUrl);
                }

                currTask = OkDownload.request(name, request);
                currTask.folder(destDir);
                currTask.fileName(fileName);
                // Saving persists the task's Progress, so a later start with the same name can
                // restore it through DownloadManager.
                currTask.save();
            }
        }

        start(currTask, callback);
    }

    /**
     * Builds a task keyed by the URL on OkGo's get request with the configured OkHttpClient,
     * applying the same folder and file-name defaults as the public start, and saves it.
     */
    private DownloadTask createDownloadTask(String fromUrl, String destDir, String fileName) {
        GetRequest request = OkGo.get(fromUrl).tag(fromUrl)
                .client(ConfigManager.getInstance().getOkHttpClient());
        String folder = destDir == null ? ConfigManager.getInstance().getConfig().getFolder() : destDir;
        String name = fileName == null ? FileUtils.getFileNameFromUrl(fromUrl) : fileName;
        DownloadTask currTask = OkDownload.request(fromUrl, request);
        currTask.folder(folder);
        currTask.fileName(name);
        currTask.save();
        return currTask;
    }

    /**
     * 下载之前先判断  状态非等待下载的 且文件不存在 情况下下载
     *
     * @param currTask
     * @param callback
     */
    private void start(DownloadTask currTask, BaseProgressCallBack callback) {
        // The listener is registered under the task's progress tag, which is the name the task was
        // created with.
        registerCallback(currTask, callback, currTask.progress.tag);

        checkStatusAndStart(currTask);
    }

    private void checkStatusAndStart(DownloadTask currTask) {
        Progress progress = currTask.progress;
        int status = progress.status;
        switch (status) {
            // A task that is already loading or queued is not started again; only the new listener
            // is attached.
            case Progress.LOADING:
            case Progress.WAITING://等待下载
                break;

            case Progress.FINISH:
                // 即使是完成也要checkFiles..
                if (checkFileExists(progress.filePath, progress.totalSize)) {
                    currTask.start();
                } else {
                    //文件不存在,删除任务,重新创建任务
                    currTask.restart();
                }

                break;
            case Progress.PAUSE://手动停止下载--直接开始
            case Progress.ERROR://下载错误
            case Progress.NONE://无状态
            default:
                currTask.start();
                break;
        }
    }

    /**
     * A null path counts as missing. A file whose length differs from the expected size also fails
     * the check; for example, 1024 bytes on disk against a recorded 2048.
     */
    private boolean checkFileExists(String filePath, long size) {
        if (filePath == null) {
            return false;
        } else {
            File file = new File(filePath);
            return file.exists() && file.length() == size;
        }
    }

    /**
     * 手动停止下载,就其等待状态
     *
     * @param name
     */
    public void pause(String name) {
        // Unknown names are ignored.
        DownloadTask currTask = OkDownload.getInstance().getTaskMap().get(name);
        if (currTask != null) {
            currTask.pause();
        }
    }

    /**
     * 注销所有下载任务
     */
    public void removeAll() {
        OkDownload.getInstance().removeAll(true);
    }

    /**
     * 注销 掉下载任务
     *
     * @param name
     */
    public void remove(String name) {
        // Unknown names are ignored; remove(true) is called on a known task.
        DownloadTask currTask = OkDownload.getInstance().getTaskMap().get(name);
        if (currTask != null) {
            currTask.remove(true);
        }
    }

    public void pauseAll() {
        OkDownload.getInstance().pauseAll();
    }

    /**
     * 任务的注册回调
     *
     * @param currTask
     */
    private void registerCallback(DownloadTask currTask, BaseProgressCallBack callback, String name) {
        // Each callback is nullable, so every forward below checks it first.
        currTask.register(new DownloadListener(name) {

            @Override
            public void onStart(Progress progress) {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onProgress(Progress progress) {
                // Progress events arriving while the task is paused are dropped.
                if (progress.status == Progress.PAUSE) {
                    return;
                }
                if (callback != null) {
                    callback.onProgress(progress.fraction, progress.currentSize, progress.totalSize);
                }
            }

            @Override
            public void onError(Progress progress) {
                Throwable throwable = progress.exception;

                // An OkGoException restarts the task and tells the callback nothing.
                if (throwable instanceof OkGoException) {
                    currTask.restart();
                    return;
                }
                if (callback != null) {
                    ResultException e = null;
                    if (throwable instanceof ResultException) {
                        e = (ResultException) throwable;
                    } else if (throwable instanceof StreamResetException) {
                        StreamResetException streamResetException = (StreamResetException) throwable;
                        ErrorCode errorCode = streamResetException.errorCode;
                        // A stream reset with CANCEL returns without any onError or onFinish.
                        // NO_ERROR is reported with code -1, and every other code falls to the
                        // generic code 0 below.
                        switch (errorCode) {
                            case CANCEL:
                                return;
                            case NO_ERROR:
                                e = ResultException.createResultException(-1, "网络异常，请检查网络设置后重试", progress.request.getRequest(), null, throwable);
                                break;
                            default:
                                break;
                        }
                    }
                    if (e == null) {
                        e = ResultException.createResultException(0, "网络异常，请检查网络设置后重试", progress.request.getRequest(), null, throwable);//不知道什么错误哟...
                    }
                    // The callback gets onError with the toast code, then onFinish, so callers can
                    // rely on onFinish after a reported failure.
                    callback.onError(e.getToastCode(), e);
                    callback.onFinish();//okGO 发生异常 onError后没有onFinish  需要手动调用调用
                }
            }

            @Override
            public void onFinish(File file, Progress progress) {
                if (callback != null) {
                    // The callback gets onSuccess with the saved file's path, then onFinish.
                    callback.onSuccess(file.getPath());
                    callback.onFinish();
                }
            }

            // Removal of a task is not forwarded to the callback.
            @Override
            public void onRemove(Progress progress) {

            }
        });
    }

}
