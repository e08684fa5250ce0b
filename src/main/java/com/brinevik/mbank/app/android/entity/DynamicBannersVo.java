/*
 * Holds one banner entry, with an image URL, a click-through URL and a sort value, all Strings
 * with plain accessors.
 */
package com.brinevik.mbank.app.android.entity;

import com.brinevik.android.entity.YTBaseVo;

/**
 * 动态轮播图
 */
public class DynamicBannersVo extends YTBaseVo {
    private static final long serialVersionUID = 4899538278040152828L;
    private String IMAGEURL;
    private String ADV_CLICK_URL;
    /**
     * A String, so sorting on it compares text; for example, "10" sorts before "9" unless it is
     * parsed.
     */
    private String SORT;//排序

    public String getIMAGEURL() {
        return IMAGEURL;
    }

    public void setIMAGEURL(String IMAGEURL) {
        this.IMAGEURL = IMAGEURL;
    }

    public String getADV_CLICK_URL() {
        return ADV_CLICK_URL;
    }

    public void setADV_CLICK_URL(String ADV_CLICK_URL) {
        this.ADV_CLICK_URL = ADV_CLICK_URL;
    }

    public String getSORT() {
        return SORT;
    }

    public void setSORT(String SORT) {
        this.SORT = SORT;
    }
}
