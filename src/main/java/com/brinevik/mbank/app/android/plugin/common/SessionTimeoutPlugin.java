/*
 * Handles a session timeout reported by a page. execute marks the user logged out and passes the
 * title, message and button text to showSessionDialog. That static method logs the user out, then
 * builds a one-button dialog on the application's top activity. The button opens GoLoginActivity
 * from the activity that was passed in.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.brinevik.android.dialog.UniqueDialog;
import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.activity.GoLoginActivity;
import com.brinevik.mbank.app.android.activity.MainActivity;
import com.brinevik.mbank.app.android.application.MyApplication;
import com.brinevik.mbank.app.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 会话超时
 */
public class SessionTimeoutPlugin extends YTBasePlugin {

	private final String PLUGIN_NAME = "sessionTimeout";

	public SessionTimeoutPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
		super(activity, bridge);
	}

	@Override
	public void execute(String data, final WVJBResponseCallback responseCallback) {
		try {
            UserManager.getInstance().setLogin(false);
			JSONObject object = new JSONObject(data);
			String title = object.optString("title");
			String msg = object.optString("msg");
			String okText = object.optString("ok_text");
			showSessionDialog(activity, title, msg, okText);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Public and static, so it runs without a plugin instance. Logout comes before the finishing
	 * check, so a finishing activity still ends the session but gets no dialog.
	 */
	public static void showSessionDialog(final Activity activity, String title, String content, String okText) {
		UserManager.getInstance().loginOut(activity);
        UserManager.getInstance().setLogin(false);

        if (activity.isFinishing()){
            return;
        }
		new UniqueDialog.Builder(MyApplication.getInstance().getTopActivity()).
                setTitle(title).
                setContent(content).
				setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// From MainActivity the login screen opens with a plain intent; from any
						// other activity it gets the flags set below.
						if (activity instanceof MainActivity) {
							Intent intent = new Intent(activity, GoLoginActivity.class);
							activity.startActivity(intent);
						} else {
							Intent intent = new Intent(activity, GoLoginActivity.class);
							// 272 marks a login opened from a page: GoLoginActivity's back key and
							// a finished login then go to the main screen.
							intent.setFlags(272);
							activity.startActivity(intent);
						}
					}
				}).create();

	}

	public String pluginName() {
		return PLUGIN_NAME;
	}

}
