/*
 * Works out what the logged-in account may do, purely from saved preferences, with no network
 * call. Every check first goes through isAccountValid, so a logged-out or placeholder account gets
 * false from all of them. isDeviceLogin also reads the stored login type. isLockAvailable parses
 * the stored raw login JSON for its flag.
 */
package com.lanvifen.wisdom.teacher.helper;

import android.content.Context;

import com.lanvifen.cphelper.Config;
import com.lanvifen.wisdom.teacher.utils.SpUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account capability checks, all read from the login data in preferences (cphelper Config keys).
 */
public class AccountChecker {

    /**
     * Logged in with a real uid. As in HttpRequester, an empty or "-1" uid counts as no account.
     */
    public static boolean isAccountValid(Context context) {
        // A missing uid reads as "", which the check below rejects.
        String uid = SpUtils.getString(Config.SP_USER_UID, "");
        // All three conditions must hold: the logged-in flag, a non-empty uid, and a uid other
        // than "-1".
        return SpUtils.getBoolean(Config.SP_IS_LOGINED, false)
                && StringUtils.isNotEmpty(uid) && !"-1".equals(uid);
    }

    /**
     * Class tools that reach the students (network control, the join hint) need a valid account.
     */
    public static boolean check(Context context) {
        return isAccountValid(context);
    }

    /**
     * Offline packages belong to the offline tab, which only valid accounts get.
     */
    public static boolean isOfflineEnabled(Context context) {
        return isAccountValid(context);
    }

    /**
     * A quick (device) login, sp_login_type 1: such a session is not logged out from Settings.
     */
    public static boolean isDeviceLogin(Context context) {
        return isAccountValid(context)
                && SpUtils.getInt(Config.SP_LOGIN_TYPE, Config.SP_LOGIN_TYPE_REAL) == Config.SP_LOGIN_TYPE_FAST;
    }

    /**
     * The lock tool is offered when the login data grants it (hasPcLock 1, at the top level of the
     * stored login data or under its "data").
     */
    public static boolean isLockAvailable(Context context) {
        if (!isAccountValid(context)) return false;
        String raw = SpUtils.getString(Config.SP_LOGIN_RAW_DATA, "");
        // No stored login data means no lock tool.
        if (StringUtils.isEmpty(raw)) return false;
        try {
            JSONObject json = new JSONObject(raw);
            JSONObject data = json.optJSONObject("data");
            // The top level wins when it has the key: {"data":{"hasPcLock":1}} falls through to
            // data and gives true, while {"hasPcLock":0,"data":{"hasPcLock":1}} stays on the top
            // level and gives false.
            if (!json.has("hasPcLock") && data != null) {
                json = data;
            }
            // A missing key reads as 0 (false); optInt also turns a numeric string such as "1"
            // into 1.
            return json.optInt("hasPcLock", 0) == 1;
        } catch (JSONException e) {
            // Stored data that is not valid JSON means no lock tool.
            return false;
        }
    }
}
