/*
 * Receives download events; HttpRequester reports progress as a percentage and cost times in
 * milliseconds.
 */
package com.lanvifen.wisdom.teacher.net;

public interface DownloadCallback {
    void onSuccess(String filePath, long costTime);

    void onFailure(int errorCode, String requestUrl, String errorContent, long costTime);

    void onLoading(float progress);

    void onStart();
}
