/*
 * Defines the contract EkContentObserver implements. Subclasses provide the context, the Uris to
 * watch and the query projection, and callers use notifyChange, registerContentObserver and
 * unregisterContentObserver.
 */
package com.lanvifen.cphelper.interfaces;

import android.content.Context;
import android.net.Uri;

public interface COHelper {
    /**
     * 获取Context
     */
    Context getContext();

    /**
     * 配置需要同时监听的其他Uri
     */
    String[] getOtherUris();

    /**
     * 获取需要被遍历数据库的field。
     */
    String[] getQuery();

    /**
     * 获取本类的Uri，一般首字符为content://(contractor).(host)
     */
    Uri getSelfUri();

    /**
     * 通知self_uri的数据已改变
     */
    void notifyChange();

    /**
     * 注册，如要重新注册需取消注册
     */
    void registerContentObserver();

    /**
     * 取消注册
     */
    void unregisterContentObserver();
}
