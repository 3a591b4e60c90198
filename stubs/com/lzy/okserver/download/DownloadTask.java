/* Stand-in for OkServer 2.x (com.lzy.net:okserver), which is not served here: one download, run on
 * the served OkHttp 3.12 in a small thread pool. It writes folder/fileName; a paused or failed
 * task starts again from the bytes already on disk (Range header) when the file still matches its
 * progress, and fails with OkGoException when it does not. Listeners hear about it on the main
 * thread. */
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.exception.OkGoException;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

public class DownloadTask {
    private static final long REFRESH_TIME = 300;
    /**
     * All tasks share one fixed pool of three daemon threads here, where OkServer runs downloads
     * on the thread pool that OkDownload owns and can resize.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "download-task");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Progress progress;
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    /**
     * Bumped by every start and pause, so a run that was stopped cannot report or write any more.
     */
    private volatile int runId;
    private volatile okhttp3.Call rawCall;

    /**
     * The tag is not checked here, where OkServer throws for a null tag, and folder is left unset,
     * where OkServer fills it with OkDownload's folder; folder(...) has to be called before
     * start().
     */
    public DownloadTask(String tag, Request<File, ? extends Request> request) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.request = request;
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            // a stored run that no longer exists
            progress.status = Progress.PAUSE;
        }
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    /**
     * Replaces any listener registered with the same tag.
     */
    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.put(listener.tag, listener);
            }
        }
        return this;
    }

    /**
     * A waiting or running task is left alone. A finished one reports its file again if it is
     * still complete on disk, else an OkGoException (restart() downloads it anew).
     */
    public synchronized void start() {
        int status = progress.status;
        if (status == Progress.WAITING || status == Progress.LOADING) {
            return;
        }
        if (status == Progress.FINISH) {
            File file = progress.filePath == null ? null : new File(progress.filePath);
            if (file != null && file.exists() && file.length() == progress.totalSize) {
                post(runId, listener -> listener.onFinish(file, progress));
            } else {
                fail(runId, new OkGoException("the file of task " + progress.tag + " is missing or damaged"));
            }
            return;
        }
        final int run = ++runId;
        progress.status = Progress.WAITING;
        progress.exception = null;
        save();
        post(run, listener -> listener.onStart(progress));
        executor.execute(() -> download(run));
    }

    public synchronized void pause() {
        int status = progress.status;
        if (status == Progress.WAITING || status == Progress.LOADING) {
            final int run = ++runId;
            progress.status = Progress.PAUSE;
            okhttp3.Call call = rawCall;
            if (call != null) {
                call.cancel();
            }
            save();
            post(run, listener -> listener.onProgress(progress));
        }
    }

    /**
     * Pauses, deletes the partial file and downloads from the first byte.
     */
    public synchronized void restart() {
        pause();
        if (progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        progress.status = Progress.NONE;
        progress.currentSize = 0;
        progress.totalSize = -1;
        progress.fraction = 0;
        start();
    }

    public DownloadTask remove(boolean isDeleteFile) {
        pause();
        ++runId;
        OkDownload.getInstance().removeTask(progress.tag);
        DownloadManager.getInstance().delete(progress.tag);
        if (isDeleteFile && progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        final List<DownloadListener> removed;
        synchronized (listeners) {
            removed = new ArrayList<>(listeners.values());
            listeners.clear();
        }
        mainHandler.post(() -> {
            for (DownloadListener listener : removed) {
                listener.onRemove(progress);
            }
        });
        return this;
    }

    private void download(int run) {
        if (!moveTo(run, Progress.WAITING, Progress.LOADING)) {
            return;
        }
        File folder = new File(progress.folder);
        folder.mkdirs();
        // A fileName that was never set is not taken from the response here, as OkServer does, so
        // fileName(...) must be given before the download runs.
        File file = new File(folder, progress.fileName);
        progress.filePath = file.getAbsolutePath();
        long start = progress.currentSize;
        if (start > 0 && (!file.exists() || file.length() != start)) {
            fail(run, new OkGoException("breakpoint file has expired!"));
            return;
        }
        if (start == 0 && file.exists()) {
            file.delete();
        }
        okhttp3.Call call = null;
        try {
            okhttp3.Request request = progress.request.getRequest();
            if (start > 0) {
                request = request.newBuilder().header("Range", "bytes=" + start + "-").build();
            }
            call = rawCall = progress.request.getClient().newCall(request);
            if (run != runId) {
                call.cancel();
            }
            try (okhttp3.Response response = call.execute()) {
                if (response.code() == 416) {
                    fail(run, new OkGoException("breakpoint file has expired!"));
                    return;
                }
                if (!response.isSuccessful()) {
                    fail(run, new IOException("HTTP " + response.code() + " " + response.message()));
                    return;
                }
                // A server that ignores Range sends the whole file, which is then written anew.
                boolean append = start > 0 && response.code() == 206;
                if (!append) {
                    start = 0;
                }
                ResponseBody body = response.body();
                long length = body.contentLength();
                progress.totalSize = length < 0 ? -1 : start + length;
                progress.currentSize = start;
                long lastRefresh = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        if (run != runId || progress.status != Progress.LOADING) {
                            return;
                        }
                        out.write(buffer, 0, len);
                        progress.currentSize += len;
                        long now = System.currentTimeMillis();
                        if (now - lastRefresh >= REFRESH_TIME) {
                            lastRefresh = now;
                            if (progress.totalSize > 0) {
                                // Progress.speed is never updated in this stub, while OkServer
                                // also works out the speed at each refresh.
                                progress.fraction = progress.currentSize * 1.0f / progress.totalSize;
                            }
                            save();
                            post(run, listener -> listener.onProgress(progress));
                        }
                    }
                }
            }
            progress.totalSize = progress.currentSize;
            progress.fraction = 1.0f;
            if (!moveTo(run, Progress.LOADING, Progress.FINISH)) {
                return;
            }
            save();
            post(run, listener -> listener.onProgress(progress));
            post(run, listener -> listener.onFinish(file, progress));
        } catch (Throwable e) {
            if (call != null && call.isCanceled()) {
                // cancelled from outside (a cancel by tag): the task pauses
                if (moveTo(run, Progress.LOADING, Progress.PAUSE)) {
                    save();
                    post(run, listener -> listener.onProgress(progress));
                }
            } else {
                fail(run, e);
            }
        }
    }

    /**
     * Fails the current run (or, from start(), a finished task).
     */
    private void fail(int run, Throwable e) {
        if (!moveTo(run, Progress.LOADING, Progress.ERROR) && !moveTo(run, Progress.FINISH, Progress.ERROR)) {
            return;
        }
        progress.exception = e;
        save();
        post(run, listener -> listener.onError(progress));
    }

    /**
     * Changes the status only while the run is current and the status is still the expected one,
     * so a pause in between wins.
     */
    private synchronized boolean moveTo(int run, int from, int to) {
        if (run != runId || progress.status != from) {
            return false;
        }
        progress.status = to;
        return true;
    }

    private interface Event {
        void send(DownloadListener listener);
    }

    /**
     * Sends on the main thread to the listeners of that moment, unless the run has been stopped
     * since.
     */
    private void post(final int run, final Event event) {
        mainHandler.post(() -> {
            if (run != runId) {
                return;
            }
            List<DownloadListener> current;
            synchronized (listeners) {
                current = new ArrayList<>(listeners.values());
            }
            for (DownloadListener listener : current) {
                event.send(listener);
            }
        });
    }
}
