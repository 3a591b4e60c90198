package com.lanvifen.cphelper.interfaces;

import android.net.Uri;

/**
 * <li> 说明: 数据变化监听器</li>
 */
public interface ObserverListener {
    /**
     * 当内容改变
     * @param selfChange self是否改变
     * @param uri 本类uri
     * @return 是否继续查询并遍历数据 true 继续，false 不继续。
     */
    boolean onChange(boolean selfChange, Uri uri);

    /**
     * 当数据遍历存在
     * @param selfChange self是否改变
     * @param uri 本类uri
     * @param column 改变的字段
     * @param value 改变后新的字段
     */
    void onLoop(boolean selfChange, Uri uri, String column, String value);

    /**
     * 当数据库查询为null
     * @param uri 本类的uri
     */
    void onInvalid(Uri uri);
}
