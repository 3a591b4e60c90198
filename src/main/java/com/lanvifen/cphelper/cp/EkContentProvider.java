/*
 * Maps ContentProvider calls onto the CPHelper key-value store. insert and update write each
 * supported entry of the ContentValues and then commit, query returns one row of the requested
 * keys, and delete changes nothing. Subclasses supply the storage through the put, commit and get
 * methods.
 */
package com.lanvifen.cphelper.cp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lanvifen.cphelper.Config;
import com.lanvifen.cphelper.interfaces.CPHelper;

/**
 * <li> 说明: 自定义Provider</li>
 *
 * @see ContentProvider
 */
public abstract class EkContentProvider extends ContentProvider implements CPHelper {

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert ignores the write count and returns the Uri it was given, even if commit fails.
        if (values != null && values.size() >= 1) {
            putContentValues(values);
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values != null && values.size() >= 1) {
            return putContentValues(values);
        }
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection == null || projection.length < 1) {
            projection = getKeys();
        }
        // There is always exactly one row. For example, the projection [sp_user_uid, sp_v] yields
        // one row holding get("sp_user_uid") and get("sp_v"), with null wherever get returns null.
        MatrixCursor cursor = new MatrixCursor(projection, projection.length);
        Object[] objects = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            objects[i] = get(projection[i]);
        }
        cursor.addRow(objects);
        return cursor;
    }

    @Override
    public String[] getKeys() {
        return Config.LOGININFOS;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int putContentValues(ContentValues values) {
        int count = 0;
        // Values of any other type, including Double and null, are skipped and not counted.
        for (String key : values.keySet()) {
            Object obj = values.get(key);
            if (obj instanceof String) {
                count++;
                putString(key, (String) obj);
            } else if (obj instanceof Boolean) {
                count++;
                putBoolean(key, (Boolean) obj);
            } else if (obj instanceof Integer) {
                count++;
                putInt(key, (Integer) obj);
            } else if (obj instanceof Float) {
                count++;
                putFloat(key, (Float) obj);
            } else if (obj instanceof Long) {
                count++;
                putLong(key, (Long) obj);
            }
        }
        // For example, {a:"x", b:1, c:2.0 as Double} stages two entries and returns 2 if commit
        // succeeds, or 0 if it fails.
        return commit() ? count : 0;
    }
}
