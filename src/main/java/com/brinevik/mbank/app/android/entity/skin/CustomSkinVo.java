/*
 * Holds the four values that describe one downloadable skin package. Each value is a plain String
 * with a simple get and set pair and no checks, so any field reads null until its setter runs.
 */
package com.brinevik.mbank.app.android.entity.skin;

import com.brinevik.android.entity.YTBaseVo;

/**
 * 自定义皮肤（下载皮肤压缩包）
 */

public class CustomSkinVo extends YTBaseVo {

    /**
     * This serialization version tag is checked per class, so using the same number as
     * SkinThumbnailListVo causes no clash.
     */
    private static final long serialVersionUID = 111111111114L;

    private String FILE_PATH;//*   皮肤压缩包路径

    private String MD5_VALUE;//*   皮肤压缩包MD5值

    private String MENU_ICON_PATH;//*皮肤缩略图路径

    private String SKIN_NAME;//*皮肤名称

    public String getFILE_PATH() {
        return FILE_PATH;
    }

    public void setFILE_PATH(String FILE_PATH) {
        this.FILE_PATH = FILE_PATH;
    }

    public String getMD5_VALUE() {
        return MD5_VALUE;
    }

    public void setMD5_VALUE(String MD5_VALUE) {
        this.MD5_VALUE = MD5_VALUE;
    }

    public String getMENU_ICON_PATH() {
        return MENU_ICON_PATH;
    }

    public void setMENU_ICON_PATH(String MENU_ICON_PATH) {
        this.MENU_ICON_PATH = MENU_ICON_PATH;
    }

    public String getSKIN_NAME() {
        return SKIN_NAME;
    }

    public void setSKIN_NAME(String SKIN_NAME) {
        this.SKIN_NAME = SKIN_NAME;
    }
}
