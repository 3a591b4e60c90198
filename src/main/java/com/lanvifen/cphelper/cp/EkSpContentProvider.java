/*
 * Backs EkContentProvider with the SharedPreferences returned by the subclass. onCreate fetches
 * the preferences and a single Editor, each put stages a value in that Editor, and commit writes
 * the staged values synchronously. get reads through getAll, so it sees only committed values.
 */
package com.lanvifen.cphelper.cp;

import android.content.SharedPreferences;

/**
 * Sp封装的类
 */
public abstract class EkSpContentProvider extends EkContentProvider {
    private SharedPreferences sp;
    /**
     * One Editor is reused for every write and commit for the provider's lifetime. It stays null
     * when getSharedPreferences returns null.
     */
    private SharedPreferences.Editor editor;

    @Override
    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        editor.putFloat(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        editor.putLong(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    @Override
    public boolean commit() {
        return editor.commit();
    }

    @Override
    public boolean onCreate() {
        sp = getSharedPreferences();
        if (sp != null) {
            editor = sp.edit();
        }
        return true;
    }

    @Override
    public Object get(String key) {
        return sp.getAll().get(key);
    }

    public abstract SharedPreferences getSharedPreferences();

    public SharedPreferences getSp() {
        return sp;
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }
}
