/*
 * Holds a list of sign-code strings, set and read only through its single getter and setter, with
 * no checks.
 */
package com.brinevik.mbank.app.android.entity;

import com.brinevik.android.entity.YTBaseVo;

import java.util.List;

public class AppConfusedRandomCodeList extends YTBaseVo {
    private static final long serialVersionUID = 1L;
    private List<String> signCode;

    public List<String> getSignCode() {
        return signCode;
    }

    public void setSignCode(List<String> signCode) {
        this.signCode = signCode;
    }
}
