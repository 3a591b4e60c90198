/*
 * Robolectric tests for WisContentProvider, which shares the app's login through LOGIN_URI. insert
 * writes a login from ContentValues keyed by preference names, and update with sp_is_logined false
 * logs out. A query takes those key names as its projection and answers with one row whose columns
 * follow the same order. Both tests read values by column index for that reason.
 */
package com.lanvifen.wisdom.teacher.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login data that the app shares through its content provider. */
@RunWith(RobolectricTestRunner.class)
public class WisContentProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the provider under this authority, so the resolver routes LOGIN_URI calls to
        // it.
        Robolectric.setupContentProvider(WisContentProvider.class,
                "com.lanvifen.wisdom.teacher.EkwContentProvider");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private Cursor query(String... keys) {
        // The projection lists the keys to read, and the columns come back in that order.
        Cursor cursor = resolver.query(WisContentProvider.LOGIN_URI, keys, null, null, null);
        // The provider answers with a row even before any login, holding nulls, so moveToFirst
        // must succeed in both states.
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    @Test
    public void insertedLoginIsReadBackThroughTheProvider() {
        // Asked before the login: no school yet; the school written afterwards is read back.
        Cursor before = query("sp_login_real_school_id", "sp_login_real_area_id");
        assertNull(before.getString(0));
        assertNull(before.getString(1));
        before.close();

        ContentValues values = new ContentValues();
        values.put("sp_is_logined", true);
        values.put("sp_user_uid", "1001");
        values.put("sp_user_token", "tok-1");
        values.put("sp_login_real_school_id", "s7");
        values.put("sp_login_real_school_name", "第一中学");
        values.put("sp_login_real_area", "东城区");
        values.put("sp_login_real_area_id", "110101");
        resolver.insert(WisContentProvider.LOGIN_URI, values);

        Cursor cursor = query("sp_user_uid", "sp_user_token", "sp_login_real_school_id",
                "sp_login_real_school_name", "sp_login_real_area", "sp_login_real_area_id", "v");
        assertEquals("1001", cursor.getString(0));
        assertEquals("tok-1", cursor.getString(1));
        assertEquals("s7", cursor.getString(2));
        assertEquals("第一中学", cursor.getString(3));
        assertEquals("东城区", cursor.getString(4));
        assertEquals("110101", cursor.getString(5));
        // "v" is never inserted, yet the provider answers it with "3.2".
        assertEquals("3.2", cursor.getString(6));
        cursor.close();
        // The school is kept as one JSON value in the login preferences, not key by key.
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(context.getSharedPreferences("sp_ek_wisdom_user_data", Context.MODE_PRIVATE)
                .contains("sp_login_real_school_id"));
    }

    @Test
    public void loggingOutThroughAnUpdateClearsTheSession() {
        ContentValues login = new ContentValues();
        login.put("sp_is_logined", true);
        login.put("sp_user_uid", "1001");
        login.put("sp_user_token", "tok-1");
        resolver.insert(WisContentProvider.LOGIN_URI, login);

        ContentValues logout = new ContentValues();
        logout.put("sp_is_logined", false);
        // The update reports one row changed.
        assertEquals(1, resolver.update(WisContentProvider.LOGIN_URI, logout, null, null));

        Cursor cursor = query("sp_user_uid", "sp_user_token");
        // After logout, both the uid and the token read as null.
        assertNull(cursor.getString(0));
        assertNull(cursor.getString(1));
        cursor.close();
    }
}
