/*
 * Reads and writes strings, booleans and ints in one private SharedPreferences file, opened
 * through the application instance. Plain methods use the key as given. The User methods append
 * the current user id, stored in the same file under "sp_user_uid", so each user keeps separate
 * values for the same key. The WithSuffix methods append a fixed "_30000". Writes use apply: they
 * show in memory at once and reach disk in the background.
 */
package com.lanvifen.wisdom.teacher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvifen.wisdom.teacher.MyApplication;

import java.util.Locale;

public class SpUtils {

    /**
     * Name of the one preferences file every method here shares.
     */
    private static final String KEY_BASE_SP_FILE_NAME = "sp_ek_wisdom_user_data";

    /**
     * get string
     *
     * @param k         key
     * @param defValue default value
     * @return value
     */
    public static String getUserString(String k, String defValue) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(KEY_BASE_SP_FILE_NAME, Context.MODE_PRIVATE);
        // Finds what putUserString wrote only while the same user id is stored; after the id
        // changes, the earlier value is not seen.
        return sp.getString(buildUserKey(k), defValue);
    }

    /**
     * Skips the user id, so it sees values from putString, not from putUserString.
     */
    public static String getString(String k, String defValue) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(KEY_BASE_SP_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(k, defValue);
    }

    /**
     * put string
     *
     * @param k 键
     * @param v value
     */
    public static void putUserString(String k, String v) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(KEY_BASE_SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(buildUserKey(k), v);
        // apply does not wait for the disk write and reports no failure.
        editor.apply();
    }

    /**
     * put boolean
     *
     * @param k 键
     * @param v value
     */
    public static void putUserBoolean(String k, boolean v) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(KEY_BASE_SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(buildUserKey(k), v);
        edit.apply();
    }

    /**
     * put boolean
     *
     * @param k 键
     * @param v value
     */
    public static void putBoolean(String k, boolean v) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(KEY_BASE_SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(k, v);
        edit.apply();
    }

    /**
     * put boolean
     *
     * @param k 键
     * @param v value
     */
    public static void putBooleanWithSuffix(String k, boolean v) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(KEY_BASE_SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Key "flag" becomes "flag_30000"; getBooleanWithSuffix builds the same key to read it
        // back.
        edit.putBoolean(String.format(Locale.getDefault(), "%s_%d", k, 30000), v);
        edit.apply();
    }

    /**
     * get boolean
     *
     * @param k         key
     * @param defValue default value
     * @return value
     */
    public static boolean getUserBoolean(String k, boolean defValue) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(KEY_BASE_SP_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(buildUserKey(k), defValue);
    }

    /**
     * get boolean
     *
     * @param k         key
     * @param defValue default value
     * @return value
     */
    public static boolean getBoolean(String k, boolean defValue) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(KEY_BASE_SP_FILE_NAME, Context.MODE_PRIVATE);
        // Reads the raw key, so values from putUserBoolean are not found here.
        return sp.getBoolean(k, defValue);
    }

    /**
     * 构建当前用户的 Key
     * 不同用户相同字段存储会使用不同 Key
     *
     * @param k Key
     * @return Key
     */
    private static String buildUserKey(String k) {
        // With key "theme" and stored uid "42" the key is "theme_42"; with no uid stored it
        // becomes "theme_666", shared by everyone without an id.
        return String.format("%s_%s", k, getString("sp_user_uid", "666"));
    }

    /**
     * put int
     *
     * @param k key
     * @param v value
     */
    public static void putInt(String k, int v) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(KEY_BASE_SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(k, v);
        edit.apply();
    }

    public static boolean getBooleanWithSuffix(String k, boolean defValue) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(KEY_BASE_SP_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(String.format(Locale.getDefault(), "%s_%d", k, 30000), defValue);
    }

    public static void putString(String k, String v) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(KEY_BASE_SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // SavedPasswordUtils stores its password hash through this method under the raw key.
        edit.putString(k, v);
        edit.apply();
    }

    public static int getInt(String k, int defValue) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(KEY_BASE_SP_FILE_NAME, Context.MODE_PRIVATE);
        // A value stored under the key with another type makes getInt throw ClassCastException.
        return sp.getInt(k, defValue);
    }
}
