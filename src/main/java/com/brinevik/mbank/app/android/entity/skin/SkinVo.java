/*
 * Describes the skin a user currently has on, using six String fields with plain accessors.
 * IS_USED is a String rather than a boolean, so callers must compare its text themselves, and
 * every field is null until its setter runs.
 */
package com.brinevik.mbank.app.android.entity.skin;

import com.brinevik.android.entity.YTBaseVo;

/**
 * 用户当前使用皮肤的实体bean
 */

public class SkinVo extends YTBaseVo {

    private static final long serialVersionUID = 111111111111L;

    private String SKIN_ID; // *   皮肤编号

    /**
     * This flag is text, not a boolean, and no parsing or default value is applied to it here.
     */
    private String IS_USED; // *  当前用户的当前皮肤

    private String SKIN_NAME; // *    皮肤名称

    private String FILE_PATH; // *  皮肤压缩包路径

    private String MENU_ICON_PATH; // *   底部工具栏路径

    /**
     * The hash text is kept as given; this class neither computes nor checks it.
     */
    private String MD5_VALUE; // *   皮肤文件md5

    public String getSKIN_ID() {
        return SKIN_ID;
    }

    public void setSKIN_ID(String SKIN_ID) {
        this.SKIN_ID = SKIN_ID;
    }

    public String getIS_USED() {
        return IS_USED;
    }

    public void setIS_USED(String IS_USED) {
        this.IS_USED = IS_USED;
    }

    public String getSKIN_NAME() {
        return SKIN_NAME;
    }

    public void setSKIN_NAME(String SKIN_NAME) {
        this.SKIN_NAME = SKIN_NAME;
    }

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
}
