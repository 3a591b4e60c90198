/*
 * The events one request reports, in a fixed order, each on the main thread.
 */
package com.lanvifen.http.common.interfaces;

/**
 * What HttpProxy reports about one request, on the main thread: onStart, then onSuccess or onError,
 * then onFinish.
 */
public interface CallBack {
    void onStart();

    void onCacheSuccess(String result);

    /**
     * The body text, or the saved file's path for a download.
     */
    void onSuccess(String result);

    /**
     * throwable is a ResultException; status is its code.
     */
    void onError(int status, Throwable throwable);

    /**
     * Always follows onSuccess or onError, never on its own; a cancelled request gets neither.
     */
    void onFinish();
}
