/*
 * Holds ten String fields of a user's personal details: name, number, image address, department
 * name and number, position, phone, landline, email and gender. Each has a plain getter and setter
 * with no validation, so values pass through unchanged and stay null until set.
 */
package com.brinevik.mbank.app.android.entity;

import com.brinevik.android.entity.YTBaseVo;

public class EditUserInfo extends YTBaseVo {

    private String PER_USER_NAME;//用户姓名
    private String PER_USER_NO;//用户号码
    /**
     * The image address is stored as given, with no URL check.
     */
    private String PER_IMG_URL;//图像地址
    private String PER_DEPT_NAME;//部门名称
    private String PER_DEPT_NO;//部门号码
    private String PER_POSITION;//职务
    /**
     * The phone numbers are Strings, so leading zeros and a plus sign are kept, which a numeric
     * type would lose.
     */
    private String PER_PHONE;//手机号
    private String PER_LANDLINE_NUMBER;//电话号码
    /**
     * The email is stored as given; its format is not checked here.
     */
    private String PER_EMAIL_ADDRESS;//联系邮箱
    /**
     * Gender is a String code with no set of allowed values checked here.
     */
    private String PER_ESEX;//性别

    /**
     * Each getter returns its field as stored, null if the setter was never called.
     */
    public String getPER_USER_NAME() {
        return PER_USER_NAME;
    }

    public void setPER_USER_NAME(String PER_USER_NAME) {
        this.PER_USER_NAME = PER_USER_NAME;
    }

    public String getPER_USER_NO() {
        return PER_USER_NO;
    }

    public void setPER_USER_NO(String PER_USER_NO) {
        this.PER_USER_NO = PER_USER_NO;
    }

    public String getPER_IMG_URL() {
        return PER_IMG_URL;
    }

    public void setPER_IMG_URL(String PER_IMG_URL) {
        this.PER_IMG_URL = PER_IMG_URL;
    }

    public String getPER_DEPT_NAME() {
        return PER_DEPT_NAME;
    }

    public void setPER_DEPT_NAME(String PER_DEPT_NAME) {
        this.PER_DEPT_NAME = PER_DEPT_NAME;
    }

    public String getPER_DEPT_NO() {
        return PER_DEPT_NO;
    }

    public void setPER_DEPT_NO(String PER_DEPT_NO) {
        this.PER_DEPT_NO = PER_DEPT_NO;
    }

    public String getPER_POSITION() {
        return PER_POSITION;
    }

    public void setPER_POSITION(String PER_POSITION) {
        this.PER_POSITION = PER_POSITION;
    }

    public String getPER_PHONE() {
        return PER_PHONE;
    }

    public void setPER_PHONE(String PER_PHONE) {
        this.PER_PHONE = PER_PHONE;
    }

    public String getPER_LANDLINE_NUMBER() {
        return PER_LANDLINE_NUMBER;
    }

    public void setPER_LANDLINE_NUMBER(String PER_LANDLINE_NUMBER) {
        this.PER_LANDLINE_NUMBER = PER_LANDLINE_NUMBER;
    }

    public String getPER_EMAIL_ADDRESS() {
        return PER_EMAIL_ADDRESS;
    }

    public void setPER_EMAIL_ADDRESS(String PER_EMAIL_ADDRESS) {
        this.PER_EMAIL_ADDRESS = PER_EMAIL_ADDRESS;
    }

    public String getPER_ESEX() {
        return PER_ESEX;
    }

    public void setPER_ESEX(String PER_ESEX) {
        this.PER_ESEX = PER_ESEX;
    }
}
