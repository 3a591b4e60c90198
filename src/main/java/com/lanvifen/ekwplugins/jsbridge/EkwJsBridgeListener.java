package com.lanvifen.ekwplugins.jsbridge;

/**
 * JS 桥回调宿主
 */
public interface EkwJsBridgeListener {

    /**
     * H5 发来的本地事件，在 JS 线程上调用
     *
     * @param event 事件名
     * @param json  事件参数
     * @return 是否已处理
     */
    boolean customizedLocalEvent(String event, String json);

    /**
     * H5 代理的网络请求成功
     *
     * @param costMs 请求耗时（毫秒）
     */
    void onNetProxySuccess(String url, String method, String data, long costMs);

    /**
     * H5 代理的网络请求失败
     */
    void onNetProxyFailed(String url, String method, int code, String msg, long costMs);
}
