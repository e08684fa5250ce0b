package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.popupwindow.NewPopwindow;
import com.brinevik.mbank.app.android.popupwindow.RightSelectPopwindow;
import com.brinevik.mbank.app.android.widget.WebTopBarManage;
import com.brinevik.mbank.app.consts.Constans;
import com.brinevik.utils.StringTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化页面标题栏插件 initPageTitle: lets the page set the native title bar.
 * Data (every key optional):
 * <pre>
 * {"title": "text",
 *  "leftBtn":  {"name": "text", "fun": "jsFunc"},            left button and back key call fun
 *  "rightBtn": {"name": "text", "fun": "jsFunc"}             right text button
 *           or {"funlist": [{"name": "text", "fun": "jsFunc"}]}  right menu icon (RightSelectPopwindow)
 *  "rightBtns": [{"name": "text", "fun": "jsFunc"}],         "+" icon menu (NewPopwindow)
 *  "radioBtn": {"left": {"name","fun"}, "middle": {"name","fun"}, "right": {"name","fun"},
 *               "checked": "0" left / "1" right}}             tab switch instead of the title
 * </pre>
 */
public class InitPageTitlePlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "initPageTitle";

    private WebTopBarManage topBarManage;

    public InitPageTitlePlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    public void setTopBarManage(WebTopBarManage topBarManage) {
        this.topBarManage = topBarManage;
    }

    @Override
    public void execute(final String data, final WVJBResponseCallback responseCallback) {
        // Without a title bar manager the call is dropped and the page gets no answer.
        if (topBarManage == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            // the back key and the buttons answer through this page's callback
            topBarManage.setResponseCallback(responseCallback);

            if (object.has("title")) {
                topBarManage.initTopBarTitle(object.optString("title"));
            }

            // left button: also what the back key calls (WebViewFragment.onKeyDown)
            JSONObject left = object.optJSONObject("leftBtn");
            // Set even when leftBtn is absent, so a call without it clears the function left by an
            // earlier call.
            topBarManage.setLeftJsFunc(left == null ? "" : left.optString("fun"));
            // Without leftBtn the button itself is left as it was.
            if (left != null) {
                topBarManage.setLeftButton(left.optString("name"), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The function is read at click time, so a later initPageTitle call
                        // changes what this button calls.
                        callPage(responseCallback, topBarManage.getLeftJsFunc());
                    }
                });
            }

            // right: a text button, or a menu icon listing rightBtn.funlist
            JSONObject right = object.optJSONObject("rightBtn");
            // funlist takes precedence over name and fun in the same rightBtn.
            if (right != null && right.has("funlist")) {
                topBarManage.setRightJsFunc("");
                topBarManage.setRightButton("", false, null);
                // Set to "1" whenever either menu icon is shown; it is never reset here.
                Constans.jsonflag = "1";
                topBarManage.setRightSelectImag(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup gets the whole data string, not just rightBtn.
                        RightSelectPopwindow popwindow = new RightSelectPopwindow(activity, data);
                        popwindow.setResponseCallback(responseCallback);
                        popwindow.showPopwindow(v);
                    }
                });
            } else {
                topBarManage.setSelectGoneImag();
                topBarManage.setRightJsFunc(right == null ? "" : right.optString("fun"));
                topBarManage.setRightButton(right == null ? "" : right.optString("name"), right != null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callPage(responseCallback, topBarManage.getRightJsFunc());
                            }
                        });
            }

            // "+" icon with the rightBtns menu
            if (object.optJSONArray("rightBtns") != null) {
                Constans.jsonflag = "1";
                topBarManage.setRightIconImag(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewPopwindow popwindow = new NewPopwindow(activity, data);
                        popwindow.setResponseCallback(responseCallback);
                        popwindow.showPopwindow(v);
                    }
                });
            } else {
                topBarManage.setGoneImag();
            }

            // tab switch in place of the title
            JSONObject radio = object.optJSONObject("radioBtn");
            // Without radioBtn the tab switch is left untouched. A missing middle tab passes a
            // null name, while missing side tabs pass "".
            if (radio != null) {
                JSONObject rbLeft = radio.optJSONObject("left");
                JSONObject rbMiddle = radio.optJSONObject("middle");
                JSONObject rbRight = radio.optJSONObject("right");
                topBarManage.setLeftRadioJsFunc(rbLeft == null ? "" : rbLeft.optString("fun"));
                topBarManage.setMiddleRadioJsFunc(rbMiddle == null ? "" : rbMiddle.optString("fun"));
                topBarManage.setRightRadioJsFunc(rbRight == null ? "" : rbRight.optString("fun"));
                topBarManage.setRadioButton(
                        rbLeft == null ? "" : rbLeft.optString("name"), new RadioListener(responseCallback, 0),
                        rbMiddle == null ? null : rbMiddle.optString("name"), new RadioListener(responseCallback, 1),
                        rbRight == null ? "" : rbRight.optString("name"), new RadioListener(responseCallback, 2),
                        radio.optString("checked"));
            }
        } catch (JSONException e) {
            // Malformed data is only logged, and the page gets no answer.
            e.printStackTrace();
        }
    }

    /** Calls a page function named by the title bar, unless none is set. */
    private void callPage(WVJBResponseCallback responseCallback, String jsFunc) {
        // If the function name is empty, or isFastDoubleClick refuses the tap, nothing is called.
        if (!StringTools.isEmpty(jsFunc) && !isFastDoubleClick()) {
            WVJBResponseCallback.isLoadJs = true;
            responseCallback.onCallback(jsFunc);
        }
    }

    /** A tab of the switch: when it becomes checked, calls its page function. */
    private class RadioListener implements CompoundButton.OnCheckedChangeListener {
        private final WVJBResponseCallback responseCallback;
        private final int position;

        RadioListener(WVJBResponseCallback responseCallback, int position) {
            this.responseCallback = responseCallback;
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking a tab calls nothing; only the tab that becomes checked calls the page.
            if (!isChecked) {
                return;
            }
            // Positions 0, 1 and 2 are left, middle and right, as set in execute. The function is
            // read when the check changes.
            String jsFunc = position == 0 ? topBarManage.getLeftRadioJsFunc()
                    : position == 1 ? topBarManage.getMiddleRadioJsFunc() : topBarManage.getRightRadioJsFunc();
            if (!StringTools.isEmpty(jsFunc)) {
                WVJBResponseCallback.isLoadJs = true;
                responseCallback.onCallback(jsFunc);
            }
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
