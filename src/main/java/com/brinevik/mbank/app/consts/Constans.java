/*
 * Holds app-wide flags, fixed server URLs, dialog keys and mutable static session values shared by
 * the whole app. configServerUrl loads the fixed SERVICE, RESOURCE and COLLECT URLs into
 * ServiceUrlManager, while updateServerUrl loads caller-supplied ones. Whichever of the two runs
 * last decides the base URLs in effect. The non-final statics such as windowHeight, JSESSIONID and
 * the upload and login flags can be overwritten by any caller.
 */
package com.brinevik.mbank.app.consts;

import com.brinevik.service.ServiceUrlManager;

public class Constans {
    public static final boolean isDebug = false;
    public static final boolean isUseWebCache = false;

    /** 应用类型(前三位)及其他特征码(后三位) */
    public static final String APP_TYPE = "001";

    // 手机屏高
    public static int windowHeight;

    // Url地址配置
    public static final boolean F5 = false;
    public static final String TEST_SERVICE_URL = "http://203.0.113.18:8088/mbank";
    public static final String TEST_RESOURCE_URL = "http://203.0.113.18:8088/poc_resource/file";
    public static final String TEST_COLLECT_URL = "http://203.0.113.18:8088/forward/transMsg";
    public static final String H5_PAGE_PREFIX = "/page/android.html#";

    public static final int GESTURE_MAX_TIMES = 3;

    //小额面签数据标示  是否完成了信息提交
    public static boolean UPLOAD_FLAG = true;

    /**
     * Starts empty and holds the session value set elsewhere, read by any code that needs it.
     */
    public static String JSESSIONID = "";

    public static String jsonflag = "";

    public static boolean uploadVideoIng = false;

    //是否是快速登录
    public static boolean IS_FAST_LOGIN = true;

    public static final String SERVICE_URL = "https://mbank.example:8091/embank";
    public static final String RESOURCE_URL = "https://mbank.example:8091/poc_resource/file";
    public static final String COLLECT_URL = "https://mbank.example:8091/forward/transMsg";
    public static final String DEFAULT_MENU_URL = "https://mbank.example:8091/poc_resource/file";

    /** 重登录检测失败时,本地保存是否需要弹出dialog的键值对 */
    public static final String SHOW_DIALOG_KEY = "SHOW_DIALOG_KEY";
    /**
     * Stored against SHOW_DIALOG_KEY in local storage to record that the dialog should be shown.
     */
    public static final String SHOW_DIALOG_VALUE = "SHOW_DIALOG_VALUE";

    /**
     * 配置服务地址
     */
    public static void configServerUrl() {
        ServiceUrlManager.setServiceBaseUrl(SERVICE_URL);
        ServiceUrlManager.setResourceBaseUrl(RESOURCE_URL);
        ServiceUrlManager.setCollectBaseUrl(COLLECT_URL);
    }

    /**
     * Arguments map in order to the service base, the resource base and the collect base, the same
     * three slots configServerUrl fills.
     */
    public static void updateServerUrl(String URL, String HTML_URL, String COLLECTION_POINT_URL) {
        ServiceUrlManager.setServiceBaseUrl(URL);
        ServiceUrlManager.setResourceBaseUrl(HTML_URL);
        ServiceUrlManager.setCollectBaseUrl(COLLECTION_POINT_URL);
    }
}
