/*
 * A TopBarManage that also stores, for a web page shown under the bar, the JavaScript call strings
 * tied to each bar button and radio option, plus a bridge response callback. It changes no views
 * itself; the strings are plain fields set and read elsewhere, all empty at first except the back
 * action.
 */
package com.brinevik.mbank.app.android.widget;

import android.content.Context;
import android.view.View;

import com.brinevik.jsbridge.WVJBResponseCallback;

/**
 * 标题栏管理类
 *
 */

public class WebTopBarManage extends TopBarManage {

    //标题栏按钮的js方法
    private String leftJsFunc = "";
    private String rightJsFunc = "";
    private String backJsFunc = "";
    private String leftRadioJsFunc = "";
    private String middleRadioJsFunc = "";
    private String rightRadioJsFunc = "";
    
    /**
     * Null until set; only stored here, for later use by whoever reads it.
     */
    private WVJBResponseCallback responseCallback;
	
    /**
     * The single view becomes the bar root; the back action defaults to calling gotoHomePage().
     */
    public WebTopBarManage(Context context, View view){
        super(context, view);
        backJsFunc = "gotoHomePage()";
    }



    public String getLeftJsFunc() {
        return leftJsFunc;
    }

    public void setLeftJsFunc(String leftJsFunc) {
        this.leftJsFunc = leftJsFunc;
    }

    public String getRightJsFunc() {
        return rightJsFunc;
    }

    public void setRightJsFunc(String rightJsFunc) {
        this.rightJsFunc = rightJsFunc;
    }

    public String getLeftRadioJsFunc() {
        return leftRadioJsFunc;
    }

    public void setLeftRadioJsFunc(String leftRadioJsFunc) {
        this.leftRadioJsFunc = leftRadioJsFunc;
    }

    public String getMiddleRadioJsFunc() {
        return middleRadioJsFunc;
    }

    public void setMiddleRadioJsFunc(String middleRadioJsFunc) {
        this.middleRadioJsFunc = middleRadioJsFunc;
    }

    public String getRightRadioJsFunc() {
        return rightRadioJsFunc;
    }

    public void setRightRadioJsFunc(String rightRadioJsFunc) {
        this.rightRadioJsFunc = rightRadioJsFunc;
    }
	
	public String getBackJsFunc() {
        return backJsFunc;
    }

    public void setBackJsFunc(String backJsFunc) {
        this.backJsFunc = backJsFunc;
    }

    public WVJBResponseCallback getResponseCallback() {
        return responseCallback;
    }

    public void setResponseCallback(WVJBResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

}
