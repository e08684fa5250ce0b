package com.brinevik.mbank.app.android.entity.user;

import java.util.List;

/**
 * Accounts that logged in on this device, stored as JSON {"list":[...]} in pref "HistoricalUser"
 * (at most three, newest last).
 */
public class HistoryUserVo {

    /**
     * Null until it is set; there is no default empty list.
     */
    private List<String> list;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
