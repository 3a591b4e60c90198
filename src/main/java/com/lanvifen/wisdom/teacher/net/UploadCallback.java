/*
 * Receives upload events from HttpRequester; onLoading gets a percentage, and each event carries
 * the caller's requestCode.
 */
package com.lanvifen.wisdom.teacher.net;

public interface UploadCallback {
    void onSuccess(String requestUrl, String content, int requestCode, long costTime);

    void onFailure(String requestUrl, int errorCode, String errorContent, int requestCode, long costTime);

    void onLoading(float progress, int requestCode);

    void onStart(int requestCode);
}
