/*
 * Callbacks through which a web container reports each stage of loading a page: the start,
 * progress, title and finish, plus errors on the main page.
 */
package com.lanvifen.ekwplugins.jsbridge;

import android.view.ViewGroup;

/**
 * 网页加载过程回调，view 为 EkwWebViewBase
 */
public interface EkwWebViewListener {

    /**
     * 调用 loadURL / loadData / reload 开始加载时
     */
    void onLoadStart(ViewGroup view, String url);

    void onPageStarted(ViewGroup view, String url);

    void onPageFinished(ViewGroup view, String url);

    void onProgressChanged(ViewGroup view, int newProgress);

    void onReceiveTitle(ViewGroup view, String title);

    /**
     * 主页面加载出错
     */
    void onReceivedError(ViewGroup view, int errorCode, String description, String failingUrl);
}
