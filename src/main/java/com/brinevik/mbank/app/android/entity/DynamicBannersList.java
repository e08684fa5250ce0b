/*
 * Wraps a list of banner entries. Gson fills dataList from the JSON key LIST, and the field stays
 * null when that key is absent.
 */
package com.brinevik.mbank.app.android.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinevik.android.entity.YTBaseVo;

import java.util.List;

/**
 * 动态轮播图列表
 */
public class DynamicBannersList extends YTBaseVo {
    private static final long serialVersionUID = 1L;
    /**
     * Marked for Gson when exposed-only filtering is on; the element type is named in full in the
     * declaration.
     */
    @Expose
    @SerializedName("LIST")
    private List<com.brinevik.mbank.app.android.entity.DynamicBannersVo> dataList;

    public List<com.brinevik.mbank.app.android.entity.DynamicBannersVo> getDataList() {
        return dataList;
    }

    public void setDataList(List<com.brinevik.mbank.app.android.entity.DynamicBannersVo> dataList) {
        this.dataList = dataList;
    }
}
