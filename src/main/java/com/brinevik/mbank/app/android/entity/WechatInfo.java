/*
 * Holds a WeChat binding flag, a request time and a user id as Strings; only the flag and the user
 * id have accessors.
 */
package com.brinevik.mbank.app.android.entity;

import com.brinevik.android.entity.YTBaseVo;

/**
 * 微信绑定信息
 */
public class WechatInfo extends YTBaseVo{
    /**
     * Used only for Java serialization of this class, and the same as VersionInfoVo's.
     */
    private static final long serialVersionUID = -9163814378407974954L;
    private String IS_BAND_WECHAT;//微信绑定标识
    private String REQ_TIME;
    private String USERID;

    public String getUSERID() {
        return USERID;
    }

    public void setUSERID(String USERID) {
        this.USERID = USERID;
    }

    /**
     * The binding flag is free text, and its values are not checked here.
     */
    public String getIS_BAND_WECHAT() {
        return IS_BAND_WECHAT;
    }

    public void setIS_BAND_WECHAT(String IS_BAND_WECHAT) {
        this.IS_BAND_WECHAT = IS_BAND_WECHAT;
    }
}
