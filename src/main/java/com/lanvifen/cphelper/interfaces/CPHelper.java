/*
 * Defines the typed key-value storage that EkContentProvider builds its provider operations on.
 * The put methods stage values, commit persists them and reports success, and get reads one key
 * back as an Object.
 */
package com.lanvifen.cphelper.interfaces;

import android.content.ContentValues;

/**
 * In EkContentProvider, putContentValues calls the typed put methods and then commits once,
 * returning 0 when the commit fails.
 */
public interface CPHelper {
    /**
     * 根据Integer来存储数据
     *
     * @param key 存储的Key
     * @param value  存储的值
     */
    void putInt(String key, int value);

    /**
     * 根据Float来存储数据
     *
     * @param key 存储的Key
     * @param value  存储的值
     */
    void putFloat(String key, float value);

    /**
     * 根据String来存储的数据
     *
     * @param key 存储的Key
     * @param value  存储的值
     */
    void putString(String key, String value);

    /**
     * 根据Boolean来存储数据
     *
     * @param key 存储的Key
     * @param value  存储的值
     */
    void putBoolean(String key, boolean value);

    /**
     * 根据长整型来存储数据
     *
     * @param key 存储的Key
     * @param value  存储的值
     */
    void putLong(String key, long value);

    /**
     * 添加指定ContentValues,自动进行类型判断，目前支持Integer、Float、Long、String、Boolean以外的类型需要单独处理。
     *
     * @param values 存储的内容
     *
     * @return 修改次数
     */
    int putContentValues(ContentValues values);

    /**
     * 获取Key数组
     * @return 数组
     */
    String[] getKeys();

    /**
     * 存储的数据
     * @return true 保存成功。false 保存失败。
     */
    boolean commit();

    /**
     * 获取指定Key的值
     *
     * @param key key
     *
     * @return 值
     */
    Object get(String key);
}
