/*
 * Parameters the page sends to set, clear or read a local cache entry; the nested GetDataReq holds
 * only the key and callback name needed for reads.
 */
package com.lanvifen.ekwplugins.data;

/**
 * H5 setLocalCache / clearLocalCache 事件的参数
 */
public class EkwH5CacheReqData {

    public String key;
    public String value;
    /**
     * 结果回调的 JS 函数名
     */
    public String callBack;
    /**
     * key 已存在时是否覆盖
     */
    public boolean cover;
    /**
     * 是否写入文件长期保存
     */
    public boolean persistent;

    /**
     * H5 getLocalCache 事件的参数
     */
    public static class GetDataReq {
        public String key;
        public String callBack;
    }
}
