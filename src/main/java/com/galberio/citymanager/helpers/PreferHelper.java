/*
 * Holds the preference key names used across the app. HttpHelper clears and rewrites
 * STR_ACCESS_TOKEN when the token expires or a login succeeds, and PublicFragment reads it and
 * BOOL_PASSED before opening the suggestion screen.
 */
package com.galberio.citymanager.helpers;

import com.galberio.easyandroid.helpers.BasePreferHelper;

public class PreferHelper extends BasePreferHelper {
    //用户token
    public static final String STR_ACCESS_TOKEN = "accessToken";
    //认证类别
    public static final String STR_CATEGORY = "category";
    //地区
    public static final String STR_DISTRICT = "district";
    //手机号
    public static final String STR_PHONE = "phone";
    //qiniuToken
    public static final String STR_FILE_TOKEN = "fileToken";
    //是否认证
    public static final String BOOL_PASSED = "passed";
    //经度
    public static final String DOU_LNG = "lng";
    //纬度
    public static final String DOU_LAT = "lat";
}
