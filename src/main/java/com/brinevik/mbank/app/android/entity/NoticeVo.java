/*
 * Holds one notice with its id, title, content, type, sort value, flags and dates. All ten fields
 * are Strings with plain getters and setters and no logic.
 */
package com.brinevik.mbank.app.android.entity;

import com.brinevik.android.entity.YTBaseVo;

/**
 * 新闻公告
 */
public class NoticeVo extends YTBaseVo {
    private static final long serialVersionUID = 4899538278040152828L;
    /**
     * START_DATE and END_DATE are free text, and no order between them is enforced here.
     */
    private String END_DATE;
    /**
     * IS_POPUP and IS_USE are String flags whose values are not checked here, so callers compare
     * the text themselves.
     */
    private String IS_POPUP;
    private String IS_USE;
    private String NOTICE_ID;
    private String NOTICE_CONT;
    /**
     * A String, so sorting on it compares text unless it is parsed.
     */
    private String NOTICE_SORT;
    private String NOTICE_TITLE;
    private String NOTICE_TYPE;
    private String START_DATE;
    /**
     * The update date is stored as given, with no format check.
     */
    private String UPD_DATE;

    public String getEND_DATE() {
        return END_DATE;
    }

    public void setEND_DATE(String END_DATE) {
        this.END_DATE = END_DATE;
    }

    public String getIS_POPUP() {
        return IS_POPUP;
    }

    public void setIS_POPUP(String IS_POPUP) {
        this.IS_POPUP = IS_POPUP;
    }

    public String getIS_USE() {
        return IS_USE;
    }

    public void setIS_USE(String IS_USE) {
        this.IS_USE = IS_USE;
    }

    public String getNOTICE_ID() {
        return NOTICE_ID;
    }

    public void setNOTICE_ID(String NOTICE_ID) {
        this.NOTICE_ID = NOTICE_ID;
    }

    public String getNOTICE_CONT() {
        return NOTICE_CONT;
    }

    public void setNOTICE_CONT(String NOTICE_CONT) {
        this.NOTICE_CONT = NOTICE_CONT;
    }

    public String getNOTICE_SORT() {
        return NOTICE_SORT;
    }

    public void setNOTICE_SORT(String NOTICE_SORT) {
        this.NOTICE_SORT = NOTICE_SORT;
    }

    public String getNOTICE_TITLE() {
        return NOTICE_TITLE;
    }

    public void setNOTICE_TITLE(String NOTICE_TITLE) {
        this.NOTICE_TITLE = NOTICE_TITLE;
    }

    public String getNOTICE_TYPE() {
        return NOTICE_TYPE;
    }

    public void setNOTICE_TYPE(String NOTICE_TYPE) {
        this.NOTICE_TYPE = NOTICE_TYPE;
    }

    public String getSTART_DATE() {
        return START_DATE;
    }

    public void setSTART_DATE(String START_DATE) {
        this.START_DATE = START_DATE;
    }

    public String getUPD_DATE() {
        return UPD_DATE;
    }

    public void setUPD_DATE(String UPD_DATE) {
        this.UPD_DATE = UPD_DATE;
    }
}
