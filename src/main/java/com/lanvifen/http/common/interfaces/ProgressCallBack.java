package com.lanvifen.http.common.interfaces;

/**
 * A CallBack that also hears about the bytes moved by a download or upload.
 */
public interface ProgressCallBack extends CallBack {
    /**
     * progress is currentSize / totalSize, 0 to 1. The last report, once, has currentSize equal
     * to totalSize.
     */
    void onProgress(float progress, long currentSize, long totalSize);
}
