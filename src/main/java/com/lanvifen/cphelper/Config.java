/*
 * Holds the SharedPreferences key names for stored login state and the two login-type values.
 * LOGININFOS gathers these keys into the array that EkContentProvider.getKeys returns, so a query
 * with no projection reads all of them.
 */
package com.lanvifen.cphelper;

public class Config {
    /**
     * These are the values stored under SP_LOGIN_TYPE: 0 for the non-fast login and 1 for the fast
     * login.
     */
    public static final int SP_LOGIN_TYPE_REAL = 0;
    public static final int SP_LOGIN_TYPE_FAST = 1;

    //本地login info key
    public static final String SP_IS_LOGINED = "sp_is_logined";
    public static final String SP_USER_UID = "sp_user_uid";
    public static final String SP_USER_TOKEN = "sp_user_token";
    public static final String SP_LOGIN_TYPE = "sp_login_type";//登陆模式 0为非快捷登录，1为快捷登录
    public static final String SP_LOGIN_FAST_ACCOUNT = "sp_login_fast_account";//快捷登录时的用户名
    public static final String SP_LOGIN_FAST_PSW = "sp_login_fast_psw";//快捷登录时的密码
    public static final String SP_LOGIN_REAL_ACCOUNT = "sp_login_real_account"; // 真实账号
    public static final String SP_LOGIN_REAL_PSW = "sp_login_real_psw";// 密码
    public static final String SP_LOGIN_REAL_SCHOOL_NAME = "sp_login_real_school_name";// 学校名称
    public static final String SP_LOGIN_REAL_SCHOOL_ID = "sp_login_real_school_id";// 学校id
    public static final String SP_LOGIN_REAL_AREA = "sp_login_real_area";// 地区
    public static final String SP_LOGIN_REAL_AREA_ID = "sp_login_real_area_id";// 地区id
    public static final String SP_LOGIN_RAW_DATA = "sp_login_raw_data";// 原始登录数据
    public static final String SP_V = "v";
    public static final String SP_DRIVER_CODE = "driverCode";

    /**
     * The order here becomes the column order of the single row a projection-less query returns.
     * The array is public and non-final, so changing it changes that default.
     */
    public static String[] LOGININFOS = {SP_IS_LOGINED, SP_USER_UID, SP_USER_TOKEN, SP_LOGIN_TYPE
            , SP_LOGIN_FAST_ACCOUNT, SP_LOGIN_FAST_PSW, SP_LOGIN_REAL_SCHOOL_NAME, SP_LOGIN_REAL_SCHOOL_ID
            , SP_LOGIN_REAL_ACCOUNT, SP_LOGIN_REAL_PSW, SP_LOGIN_REAL_AREA, SP_LOGIN_REAL_AREA_ID, SP_DRIVER_CODE
            , SP_V, SP_LOGIN_RAW_DATA};
}
