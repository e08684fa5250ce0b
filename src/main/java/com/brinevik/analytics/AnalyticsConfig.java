/*
 * Holds the global settings read when click-stream events are built: a fixed channel and log tag,
 * the upload paths, and start, bank and location values that callers may reassign at run time.
 */
package com.brinevik.analytics;

/**
 * 
 * 各种参数配置类
 **/

public class AnalyticsConfig {

    /** 渠道 **/
    public static final String CHANNEL_ID         = "01010201";
    /** 日志输出标识 **/
    public static final String LOG_TAG            = "ANALYTICS_LOG";
    /** 点击流上传地址 **/
    public static String CLICK_UPLOAD_URL = "/forward/transMsg";
    /**崩溃日志上传地址**/
    public static String CRASH_UPLOAD_URL = "/ff/transMsg";

    /** 启动标识 **/
    public static String START_ID         = "";


    /** 银行编号 **/
    public static String BANK_CODE        = "001";

    /**
     * Sent together with LONGITUDE as the "gps" field, longitude first; if both are left empty the
     * field is just a comma.
     */
    public static String LATITUDE         = "";


    public static String LONGITUDE        = "";
}
