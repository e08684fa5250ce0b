/*
 * Holds a version check result: an update flag, a version number, a description and a download
 * URL. Three String constants name the flag codes, and every field is a String with a plain
 * accessor.
 */
package com.brinevik.mbank.app.android.entity;

import com.brinevik.android.entity.YTBaseVo;

/**
 * 版本更新
 */
public class VersionInfoVo extends YTBaseVo {
    private static final long serialVersionUID = -9163814378407974954L;
    /**
     * setIS_NEED_UPD accepts any String; the FLAG constants below are the only codes named here.
     */
    private String IS_NEED_UPD;
    private String APP_VER_NO;
    private String APP_VER_DESC;
    /**
     * The URL is stored as given, with no format check.
     */
    private String APP_VER_URL;

    /**
     * The flags are Strings, so a comparison must use equals with these constants rather than ==.
     */
    public static final String FLAG_PUD_NO = "0";//无更新
    public static final String FLAG_PUD_OPT = "1";//可选更新
    public static final String FLAG_PUD_FORCE = "2";//强制更新



    public String getIS_NEED_UPD() {
        return IS_NEED_UPD;
    }

    public void setIS_NEED_UPD(String IS_NEED_UPD) {
        this.IS_NEED_UPD = IS_NEED_UPD;
    }

    public String getAPP_VER_NO() {
        return APP_VER_NO;
    }

    public void setAPP_VER_NO(String APP_VER_NO) {
        this.APP_VER_NO = APP_VER_NO;
    }

    public String getAPP_VER_DESC() {
        return APP_VER_DESC;
    }

    public void setAPP_VER_DESC(String APP_VER_DESC) {
        this.APP_VER_DESC = APP_VER_DESC;
    }

    public String getAPP_VER_URL() {
        return APP_VER_URL;
    }

    public void setAPP_VER_URL(String APP_VER_URL) {
        this.APP_VER_URL = APP_VER_URL;
    }

}
