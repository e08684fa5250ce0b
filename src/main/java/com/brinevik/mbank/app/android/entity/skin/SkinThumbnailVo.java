/*
 * Carries one skin thumbnail entry: the same path, icon, hash and name fields as CustomSkinVo,
 * plus the package ID, skin ID and type. All of them are Strings that are set and read without
 * checks.
 */
package com.brinevik.mbank.app.android.entity.skin;

import com.brinevik.android.entity.YTBaseVo;

/**
 * 皮肤缩略图
 */

public class SkinThumbnailVo extends YTBaseVo {

    private static final long serialVersionUID = 111111111113L;

    private String FILE_PATH;//*   皮肤压缩包路径

    private String MENU_ICON_PATH;//*皮肤缩略图路径

    /**
     * The hash is stored only as given; this class never computes or compares it.
     */
    private String MD5_VALUE;//*   皮肤压缩包MD5值

    /**
     * This is a separate field from SKIN_ID, and this class never links or compares the two.
     */
    private String SKIN_FILE_ID;//*皮肤压缩包ID

    private String SKIN_ID;//  皮肤ID

    private String SKIN_NAME;//*皮肤名称

    /**
     * The type is held as raw text, and no fixed set of values is enforced here.
     */
    private String SKIN_TYPE;//  皮肤类型

    public String getFILE_PATH() {
        return FILE_PATH;
    }

    public void setFILE_PATH(String FILE_PATH) {
        this.FILE_PATH = FILE_PATH;
    }

    public String getMENU_ICON_PATH() {
        return MENU_ICON_PATH;
    }

    public void setMENU_ICON_PATH(String MENU_ICON_PATH) {
        this.MENU_ICON_PATH = MENU_ICON_PATH;
    }

    public String getMD5_VALUE() {
        return MD5_VALUE;
    }

    public void setMD5_VALUE(String MD5_VALUE) {
        this.MD5_VALUE = MD5_VALUE;
    }

    public String getSKIN_FILE_ID() {
        return SKIN_FILE_ID;
    }

    public void setSKIN_FILE_ID(String SKIN_FILE_ID) {
        this.SKIN_FILE_ID = SKIN_FILE_ID;
    }

    public String getSKIN_ID() {
        return SKIN_ID;
    }

    public void setSKIN_ID(String SKIN_ID) {
        this.SKIN_ID = SKIN_ID;
    }

    public String getSKIN_NAME() {
        return SKIN_NAME;
    }

    public void setSKIN_NAME(String SKIN_NAME) {
        this.SKIN_NAME = SKIN_NAME;
    }

    public String getSKIN_TYPE() {
        return SKIN_TYPE;
    }

    public void setSKIN_TYPE(String SKIN_TYPE) {
        this.SKIN_TYPE = SKIN_TYPE;
    }
}
