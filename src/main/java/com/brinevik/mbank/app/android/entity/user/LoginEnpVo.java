/*
 * Holds one entry of a user's DEALER_LIST in UserInfoVo: an ID, a name and a file path as Strings
 * with plain accessors.
 */
package com.brinevik.mbank.app.android.entity.user;

import com.brinevik.android.entity.YTBaseVo;

/**
 * Each field starts as null and changes only through its setter, with no validation.
 */
public class LoginEnpVo extends YTBaseVo {

    private String DEALER_ID;
    private String DEALER_NAME;
    private String FILE_PATH;

    public String getDEALER_ID() {
        return DEALER_ID;
    }

    public void setDEALER_ID(String DEALER_ID) {
        this.DEALER_ID = DEALER_ID;
    }

    public String getDEALER_NAME() {
        return DEALER_NAME;
    }

    public void setDEALER_NAME(String DEALER_NAME) {
        this.DEALER_NAME = DEALER_NAME;
    }

    public String getFILE_PATH() {
        return FILE_PATH;
    }

    public void setFILE_PATH(String FILE_PATH) {
        this.FILE_PATH = FILE_PATH;
    }
}
