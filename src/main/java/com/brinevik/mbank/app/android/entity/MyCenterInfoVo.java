/*
 * Holds a user's summary for a personal page: counts of to-dos, likes and favorites, plus the
 * user's number, image address, name, department, position and gender. All ten fields are Strings
 * with plain accessors and no logic.
 */
package com.brinevik.mbank.app.android.entity;

import com.brinevik.android.entity.YTBaseVo;

/**
 * 个人信息
 */
public class MyCenterInfoVo extends YTBaseVo {
    /**
     * The counts are Strings, so showing them needs no conversion, but comparing or adding them
     * requires parsing, and a null count must be handled by the caller.
     */
    private String CNT_TD;//平台总待办数量
    private String CNT_LIKED;//个人点赞数量
    private String CNT_COL;//个人收藏数量
    private String USER_NO;//用户编号
    /**
     * The image address is stored as given, with no URL check.
     */
    private String IMG_URL;//图像地址
    private String USER_NAME;//用户姓名
    /**
     * The department number and name are kept separately, and nothing here checks that they match.
     */
    private String DEPT_NO;//部门编号
    private String DEPT_NAME;//部门名称
    private String POSITION;//职务
    /**
     * Gender is a String code with no set of allowed values checked here.
     */
    private String SEX;//性别

    public String getCNT_TD() {
        return CNT_TD;
    }

    public void setCNT_TD(String CNT_TD) {
        this.CNT_TD = CNT_TD;
    }

    public String getCNT_LIKED() {
        return CNT_LIKED;
    }

    public void setCNT_LIKED(String CNT_LIKED) {
        this.CNT_LIKED = CNT_LIKED;
    }

    public String getCNT_COL() {
        return CNT_COL;
    }

    public void setCNT_COL(String CNT_COL) {
        this.CNT_COL = CNT_COL;
    }

    public String getUSER_NO() {
        return USER_NO;
    }

    public void setUSER_NO(String USER_NO) {
        this.USER_NO = USER_NO;
    }

    public String getIMG_URL() {
        return IMG_URL;
    }

    public void setIMG_URL(String IMG_URL) {
        this.IMG_URL = IMG_URL;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    public String getDEPT_NO() {
        return DEPT_NO;
    }

    public void setDEPT_NO(String DEPT_NO) {
        this.DEPT_NO = DEPT_NO;
    }

    public String getDEPT_NAME() {
        return DEPT_NAME;
    }

    public void setDEPT_NAME(String DEPT_NAME) {
        this.DEPT_NAME = DEPT_NAME;
    }

    public String getPOSITION() {
        return POSITION;
    }

    public void setPOSITION(String POSITION) {
        this.POSITION = POSITION;
    }

    public String getSEX() {
        return SEX;
    }

    public void setSEX(String SEX) {
        this.SEX = SEX;
    }
}
