/*
 * Callbacks for a batch download: one start, overall progress, a success or failure for each file,
 * then a finish with the success and total counts.
 */
package com.lanvifen.http.okgoclient.interfaces;

/**
 * What DownloadListService reports about a batch of downloads.
 */
public interface NetworkBatchFileCallBack {
    void onStart();

    /**
     * The share of all bytes of the batch done so far, 0 to 1.
     */
    void onLoading(float progress);

    void onFileSuccess(String url, String path, long costTime);

    void onFileFailed(String url, int code, String msg, long costTime);

    void onFinished(int successNum, int totalNum, long costTime);
}
