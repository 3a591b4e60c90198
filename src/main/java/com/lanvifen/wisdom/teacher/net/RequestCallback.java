/*
 * Receives GET and POST outcomes from HttpRequester, tagged with the caller's requestCode and the
 * elapsed milliseconds.
 */
package com.lanvifen.wisdom.teacher.net;

public interface RequestCallback {
    void onSuccess(String requestUrl, String content, int requestCode, long costTime);

    void onFailure(String requestUrl, int errorCode, String errorContent, int requestCode, long costTime);

    void onStart(int requestCode);
}
