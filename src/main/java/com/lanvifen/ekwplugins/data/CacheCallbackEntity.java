/*
 * Result of a cache operation, sent back to the page as a status code and a message.
 */
package com.lanvifen.ekwplugins.data;

/**
 * 缓存操作结果，回传给 H5
 */
public class CacheCallbackEntity {

    /**
     * 1 成功，0 失败
     */
    public int status;
    public String msg;

    public CacheCallbackEntity(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }
}
