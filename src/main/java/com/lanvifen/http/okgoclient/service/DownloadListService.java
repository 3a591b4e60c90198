/*
 * Downloads a batch of URLs one file at a time and reports overall and per-file progress to a
 * NetworkBatchFileCallBack. A public download call turns each URL into a task and marks files
 * already on disk. callSize then sends a HEAD request for every missing file to learn its
 * content-length, sums all sizes into allTotalSize and starts the sequential loop when it
 * completes. download and handleTask walk the task set by index: they skip existing files, report
 * failed lookups and fetch the rest through HttpProxy, whose onFinish moves on to the next task.
 * The counters are shared instance state, so only one batch runs at a time, and reset clears them
 * when the batch finishes or is cancelled.
 */
package com.lanvifen.http.okgoclient.service;

import android.support.v4.util.ArraySet;
import android.util.Log;

import com.lanvifen.http.common.HttpProxy;
import com.lanvifen.http.common.imp.BaseProgressCallBack;
import com.lanvifen.http.common.utils.Utils;
import com.lanvifen.http.okgoclient.exception.ResultException;
import com.lanvifen.http.okgoclient.interfaces.NetworkBatchFileCallBack;
import com.lanvifen.http.okgoclient.rx.RxHttp;
import com.lanvifen.http.okgoclient.rx.convert.JsonConvert;
import com.lanvifen.http.okgoclient.rx.transforme.SchedulerTransformer;
import com.lanvifen.http.okgoclient.utils.FileUtils;
import okhttp3.Response;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.List;

import okhttp3.Headers;

/**
 * 批量下载--没有做文件校验
 */
public class DownloadListService {
    /**
     * index is the position of the next task to handle, totalNum is the task count fixed when the
     * size lookup is subscribed, and successNum counts files that already existed plus files
     * downloaded successfully.
     */
    private int index, totalNum, successNum;
    /**
     * allTotalSize is the byte total of the whole batch and the denominator of every progress
     * fraction; downloadSize holds the bytes of files already finished; startTime and
     * currentStartTime time the batch and the current file.
     */
    private long startTime, allTotalSize, downloadSize, currentStartTime;
    /**
     * Tasks are read back by position through valueAt(index), so the processing order is the set's
     * own order, not necessarily the order of the input list.
     */
    private ArraySet<DownloadListTask> mTaskList = new ArraySet<>();
    private NetworkBatchFileCallBack callBack;
    private Object tag;
    /**
     * Kept so cancel can stop the size lookups before they start the download loop.
     */
    private Disposable sizeDisposable;

    /**
     * The local file name is derived from the URL. A file already present under destDir is marked
     * as existing and its current length becomes the task size, so it is neither looked up nor
     * downloaded again.
     */
    private void addTask(String fromUrl, String destDir) {
        DownloadListTask task = new DownloadListTask(fromUrl, destDir);
        String fileName = FileUtils.getFileNameFromUrl(fromUrl);
        task.setFileName(fileName);
        File file = new File(destDir, fileName);
        task.setPath(file.getAbsolutePath());
        boolean isExists = file.exists();
        task.setExists(isExists);
        if (isExists) {
            task.setSize(file.length());
        }
        mTaskList.add(task);
    }

    /**
     * 根据url请求body的文件长度,来计算更准确的下载进度
     */
    private void callSize() {
        // Only missing files are looked up. A failed lookup is recorded on its task instead of
        // being emitted as an error, so one bad URL does not stop the sizes of the others from
        // being collected.
        Observable.fromIterable(mTaskList)
                .filter(new Predicate<DownloadListTask>() {
                    @Override
                    public boolean test(DownloadListTask task) {
                        //此处过滤 已存在文件,避免 再重新请求长度
                        return !task.isExists();
                    }
                })
                .flatMap(new Function<DownloadListTask, ObservableSource<DownloadListTask>>() {
                    @Override
                    public ObservableSource<DownloadListTask> apply(final DownloadListTask task) {
                        // The adapted HEAD request is cast to a raw Observable so that the typed
                        // flatMap below can be chained onto it.
                        return ((Observable) RxHttp.getInstance().head(task.getUrl()).converter(new JsonConvert<Response>() {
                        })
                                .adapt(new com.lzy.okrx2.adapter.ObservableResponse()))
                                .flatMap(new Function<com.lzy.okgo.model.Response<Response>, ObservableSource<DownloadListTask>>() {
                                    @Override
                                    public ObservableSource<DownloadListTask> apply(com.lzy.okgo.model.Response<Response> response) {
                                        Throwable throwable = null;
                                        // Cached responses, responses without a body and responses
                                        // without headers all skip the size parse and fall through
                                        // to the failure path below.
                                        if (!response.isFromCache()) {
                                            Response body = response.body();
                                            if (body != null) {
                                                //noinspection ConstantConditions
                                                Headers headers = body.headers();
                                                if (headers != null) {
                                                    try {
                                                        // A missing header makes headers.get return null,
                                                        // and Long.parseLong(null) throws
                                                        // NumberFormatException, so that task also ends up
                                                        // on the failure path with valid left unset.
                                                        long contentLength = Long.parseLong(headers.get("content-length"));
                                                        task.setValid(true);
                                                        task.setSize(contentLength);
                                                        return Observable.just(task);
                                                    } catch (NumberFormatException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                        // The stored throwable may be null, for example after a
                                        // parse failure on a successful response; handleTask wraps
                                        // a null in a new ResultException.
                                        throwable = response.getException();
                                        task.setThrowable(throwable);
                                        return Observable.just(task);
                                    }
                                });
                    }
                })
                .toList()
                .map(new Function<List<DownloadListTask>, Long>() {
                    @Override
                    public Long apply(List<DownloadListTask> list) {
                        // The emitted items are the same task objects that were mutated above, so
                        // this addAll adds nothing new to the set; the sizes and flags are already
                        // on the stored tasks.
                        mTaskList.addAll(list);

                        // The sum runs over every task, not just the looked-up ones. For example,
                        // an existing 1000-byte file plus lookups of 2000 and 3000 bytes give
                        // 6000, while a task whose lookup failed adds whatever size it already
                        // holds.
                        long total = 0;
                        for (DownloadListTask item : mTaskList) {
                            total += item.getSize();
                        }

                        return total;
                    }
                })
                .toObservable()
                .compose(SchedulerTransformer.apply())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onComplete() {
                        download();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        // The loop still starts after an error, and allTotalSize keeps whatever
                        // value it had before, because onNext never ran.
                        onComplete();//有出错的,直接开始下载判断.
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        sizeDisposable = d;
                        // onSubscribe is called during subscribe() on the calling thread, so
                        // onStart fires and totalNum is fixed before any HEAD request returns.
                        startCallback();
                    }

                    @Override
                    public void onNext(Long total) {
                        allTotalSize = total;
                    }
                });
    }

    /**
     * Runs once per task. Each branch of handleTask, or the onFinish of a real download, calls
     * back into this method, which walks the set strictly one task at a time until index reaches
     * totalNum.
     */
    private void download() {
        if (index < totalNum) {
            DownloadListTask task = mTaskList.valueAt(index);
            handleTask(task);
        } else {
            finishCallback();
        }
    }

    private void handleTask(DownloadListTask task) {
        if (task.isExists()) {
            //存在,则模拟回调
            downloadSize += task.getSize();
            // With allTotalSize 6000 and an existing 1000-byte first file, the reported fraction
            // is 1000 / 6000 ≈ 0.167.
            float v = downloadSize * 1.0f / allTotalSize;
            if (callBack != null) {
                callBack.onLoading(v);
                // The elapsed time is reported as 0 because nothing was transferred.
                callBack.onFileSuccess(task.getUrl(), task.getPath(), 0);
            }

            successNum++;
            index++;

            // The recursion is synchronous, so a run of existing files is reported in one call
            // chain without leaving this thread.
            download();
        } else {
            // An invalid task is one whose HEAD lookup failed; it is reported as failed without
            // any download attempt and does not count toward successNum.
            if (task.isValid()) {
                //有效的就真实下载
                realDownload(task);
            } else {
                //直接开始下一个
                if (callBack != null) {
                    Throwable throwable = task.getThrowable();
                    ResultException exception = null;
                    if (throwable != null) {
                        if (throwable instanceof ResultException) {
                            exception = (ResultException) throwable;
                        }
                    }
                    if (exception == null) {
                        // Any throwable that is not a ResultException, including null, is wrapped
                        // so the callback always receives a toast code and message.
                        exception = new ResultException(throwable);
                    }
                    callBack.onFileFailed(task.getUrl(), exception.getToastCode(), exception.getToastMessage(), 0);
                }
                index++;
                download();
            }
        }
    }

    /**
     * 下载开始回调
     */
    private void startCallback() {
        totalNum = mTaskList.size();//这个放在这里.. 而Task的添加要放在callSize之前...
        startTime = System.currentTimeMillis();
        if (callBack != null) {
            callBack.onStart();
        }
    }

    /**
     * 下载完成回调
     */
    private void finishCallback() {
        if (callBack != null) {
            callBack.onFinished(successNum, totalNum, System.currentTimeMillis() - startTime);
        }
        // Clearing the task set here lets the next public download call start a new batch.
        reset();
    }

    private void realDownload(final DownloadListTask task) {
        final String fromUrl = task.getUrl();
        // The tag passed to the public download call goes with every request, which is what lets
        // cancel stop them through cancelTag.
        HttpProxy.getInstance().download(fromUrl, tag, null, task.getDestFileDir(), task.getFileName(),
                false, new BaseProgressCallBack() {
                    @Override
                    public void onError(int status, Throwable throwable) {
                        super.onError(status, throwable);
                        if (callBack != null) {
                            // The throwable is cast to ResultException to read its toast text, and
                            // the failure is reported with the time since this file started.
                            ResultException exception = (ResultException) throwable;
                            callBack.onFileFailed(fromUrl, status, exception.getToast(), System.currentTimeMillis() - currentStartTime);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Advancing here rather than in onSuccess moves the loop on after failures
                        // as well as successes.
                        index++;
                        download();
                    }

                    @Override
                    public void onProgress(float progress, long currentSize, long totalSize) {
                        super.onProgress(progress, currentSize, totalSize);

                        // While the file is incomplete, progress is the finished bytes plus the
                        // current file's bytes over the batch total; for example (1000 + 500) /
                        // 6000 = 0.25. When currentSize reaches totalSize, the file's size is
                        // added to downloadSize so the next file starts from there.
                        if (currentSize != totalSize) {
                            if (callBack != null) {
                                long currTotal = currentSize + downloadSize;
                                float v = currTotal * 1.0f / allTotalSize;
                                callBack.onLoading(v);
                            }
                        } else {
                            downloadSize += totalSize;

                            if (callBack != null) {
                                float v = downloadSize * 1.0f / allTotalSize;
                                callBack.onLoading(v);
                            }
                        }
                    }


                    @Override
                    public void onStart() {
                        super.onStart();
                        currentStartTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onSuccess(String path) {
                        super.onSuccess(path);

                        // Only success is counted here; moving to the next task is left to
                        // onFinish.
                        successNum++;

                        if (callBack != null) {
                            callBack.onFileSuccess(fromUrl, path, System.currentTimeMillis() - currentStartTime);
                        }

                    }
                });
    }

    /**
     * Each URL is paired with the directory at the same position in the second list. Empty or
     * unequal lists throw IllegalArgumentException.
     */
    public void download(Object tag, List<String> fromUrlList, List<String> destFileDirList, NetworkBatchFileCallBack callBack) {
        if (Utils.isEmpty(fromUrlList) || Utils.isEmpty(destFileDirList)) {
            throw new IllegalArgumentException("urlList或destFileDirList为空");
        }

        if (fromUrlList.size() != destFileDirList.size()) {
            throw new IllegalArgumentException("urlList.size()!=pathList.size()");
        }

        // A batch is still running while the task set is non-empty. A second call is then ignored
        // with a log line, and its callback is never invoked.
        if (!mTaskList.isEmpty()) {
            Log.w("downloadListService", "当前任务未完成--");
            return;
        }

        this.tag = tag;
        this.callBack = callBack;

        for (int i = 0; i < fromUrlList.size(); i++) {
            addTask(fromUrlList.get(i), destFileDirList.get(i));
        }

        callSize();
    }

    /**
     * 同个目录下下载 多个url
     *
     * @param tag         标记
     * @param fromUrlList url集合
     * @param destDir     同一目录 本地
     * @param callBack    回调
     */
    public void download(Object tag, List<String> fromUrlList, String destDir, NetworkBatchFileCallBack callBack) {
        // Here every URL is saved into the same destDir. Only the URL list is validated.
        if (Utils.isEmpty(fromUrlList)) {
            throw new IllegalArgumentException("urlList不能为空");
        }

        if (!mTaskList.isEmpty()) {
            Log.w("downloadListService", "当前任务未完成--");
            return;
        }

        this.tag = tag;
        this.callBack = callBack;

        for (int i = 0; i < fromUrlList.size(); i++) {
            addTask(fromUrlList.get(i), destDir);
        }

        callSize();
    }

    public void cancel() {
        // The callback is cleared first so the cancelled requests report nothing further; the size
        // lookups are stopped so they neither re-add their tasks nor start downloading.
        callBack = null;
        if (sizeDisposable != null) {
            sizeDisposable.dispose();
            sizeDisposable = null;
        }
        // cancelTag is sent only while a batch holds tasks, using the tag stored by the last
        // download call.
        if (!mTaskList.isEmpty()) {
            HttpProxy.getInstance().cancelTag(tag);
        }
        reset();
    }


    /**
     * callBack and tag are left as they are; the next download call overwrites them.
     */
    private void reset() {
        mTaskList.clear();
        currentStartTime = 0;
        allTotalSize = 0;
        downloadSize = 0;
        successNum = 0;
        startTime = 0;
        totalNum = 0;
        index = 0;
    }


}
