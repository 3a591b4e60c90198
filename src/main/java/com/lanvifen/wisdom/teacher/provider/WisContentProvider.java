/*
 * Exposes the app's user preferences through EkSpContentProvider, backed by the private
 * SharedPreferences file "sp_ek_wisdom_user_data". The four school and area keys are not stored
 * separately. putContentValues folds them into one JSON string under "sp_login_real_school", and
 * get rebuilds them from it. putString drops direct writes to those four keys and to "v" and
 * "driverCode", whose values come from constants. Writing false to "sp_is_logined" also clears
 * LoginSession, and notifyLoginChanged tells observers of LOGIN_URI that login data changed.
 */
package com.lanvifen.wisdom.teacher.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lanvifen.cphelper.cp.EkSpContentProvider;
import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.wisdom.teacher.analytics.AppVersion;
import com.lanvifen.wisdom.teacher.manager.LoginSession;
import com.lanvifen.wisdom.teacher.entity.AreaEntity;
import com.lanvifen.wisdom.teacher.entity.SchoolEntity;

public class WisContentProvider extends EkSpContentProvider {
    public static Uri LOGIN_URI = Uri.parse("content://com.lanvifen.wisdom.teacher" +
            ".EkwContentProvider/login");

    /**
     * Parsed from the stored JSON on each call, so a school written later is seen. Missing or
     * unparseable JSON yields an empty SchoolEntity, so the getters below never see null.
     */
    private SchoolEntity getSchool(){
        SchoolEntity school = JsonHelper.fromJson(getSp().getString("sp_login_real_school", ""), SchoolEntity.class);
        if (school == null){
            school = new SchoolEntity();
        }
        return school;
    }

    @Override
    public Object get(String key) {
        switch (key) {
            case "v":
                // These two keys are answered from constants, never from preferences.
                return AppVersion.version;
            case "driverCode":
                return "3.0.0";
            case "sp_login_real_school_id":
                return getSchool().getId();
            case "sp_login_real_school_name":
                return getSchool().getName();
            case "sp_login_real_area_id":
                // A school with no area gives null for both area keys. Each getSchool call parses
                // the stored JSON again.
                return getSchool().getAreaEntity() != null ? getSchool().getAreaEntity().getCountyId() : null;
            case "sp_login_real_area":
                return getSchool().getAreaEntity() != null ? getSchool().getAreaEntity().getCountyName() : null;
        }
        // Every other key is read through the superclass.
        return super.get(key);
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return getContext().getSharedPreferences("sp_ek_wisdom_user_data",
                Context.MODE_PRIVATE);

    }

    @Override
    public void putBoolean(String key, boolean value) {
        super.putBoolean(key, value);
        // Only an explicit false for this key clears the session. Writing true just stores the
        // value.
        if (key.equals("sp_is_logined") && !value){
            LoginSession.clear();
        }
    }

    @Override
    public int putContentValues(ContentValues values) {
        // Counts the school and area keys taken here; the sum is added to the superclass count.
        int consumed = 0;
        // A fresh school and area are built each call, so fields absent from values are stored as
        // unset. For example, values holding only the school name wipe the stored id and area. The
        // JSON is rewritten even when none of the four keys are present.
        SchoolEntity school = new SchoolEntity();
        AreaEntity area = new AreaEntity();
        if (values.containsKey("sp_login_real_school_name")){
            school.setName(values.getAsString("sp_login_real_school_name"));
            consumed++;
        }
        if (values.containsKey("sp_login_real_school_id")){
            school.setId(values.getAsString("sp_login_real_school_id"));
            consumed++;
        }
        if (values.containsKey("sp_login_real_area")){
            area.setCountyName(values.getAsString("sp_login_real_area"));
            consumed++;
        }
        if (values.containsKey("sp_login_real_area_id")){
            area.setCountyId(values.getAsString("sp_login_real_area_id"));
            consumed++;
        }
        school.setAreaEntity(area);
        // "sp_login_real_school" falls to the default branch of putString, so it reaches the
        // superclass.
        putString("sp_login_real_school", JsonHelper.toJson(school));
        return consumed + super.putContentValues(values);
    }

    @Override
    public void putString(String key, String value) {
        switch (key){
            case "v":
            case "driverCode":
            case "sp_login_real_school_id":
            case "sp_login_real_school_name":
            case "sp_login_real_area_id":
            case "sp_login_real_area":
                // Writes to these keys are ignored. get serves them from constants or the school
                // JSON, so stored copies would never be read.
                break;
            default:
                super.putString(key, value);
        }
    }

    public static void notifyLoginChanged(Context context) {
        // Only content observers registered on LOGIN_URI, or on a parent URI with descendants, are
        // told of the change.
        context.getContentResolver().notifyChange(LOGIN_URI, null);
    }
}
