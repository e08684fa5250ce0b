/*
 * Holds one parsed STATUS/MSG/RESULT response, together with the JSON key names and the numeric
 * codes that CallBack compares against.
 */
package com.brinevik.mbank.app.utils;

import java.io.Serializable;

public class HttpResult  implements Serializable{
    private static final long serialVersionUID = 4001359722198658981L;
    public static final int CODE_SUCCESS = 1;           //服务器和本地数据都有的代表成功的标志值
    public static final int ERROR_CODE_NET = -999;
    public static final int ERROR_CODE_JSON_PARSE = -777;
    public static final int ERROR_CODE_FROM_JSON_TO_OBJECT = -888;
    public static final int ERROR_CODE_GSON_PARSE = -666;
    public static final String Key_Code = "STATUS";
    public static final String Key_Message = "MSG";
    public static final String Key_Result = "RESULT";
    /**
     * The status starts at -9999, so a response without STATUS never matches CODE_SUCCESS (1).
     */
    public int status = -9999;
    public String result;
    public String msg;
}
