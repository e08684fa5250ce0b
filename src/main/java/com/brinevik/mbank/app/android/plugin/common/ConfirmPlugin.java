/*
 * Builds a two-button confirmation dialog from the page's JSON request, taking the title, message
 * and button labels from it. Each button may name a JS function. A click dismisses the dialog and,
 * when that name is not empty, sends it back through the bridge callback with no arguments. The
 * builder field is replaced on every call.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;
import android.content.DialogInterface;

import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.utils.StringTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹出提示框
 */
public class ConfirmPlugin extends YTBasePlugin {
	private final String PLUGIN_NAME = "confirm";
	private CommentPointDialog.Builder builder;

	public ConfirmPlugin(Activity activity, WebViewJavascriptBridgeClient jsBridge) {
		super(activity, jsBridge);
	}

	@Override
	public void execute(String data, final WVJBResponseCallback responseCallback) {
		try {
			JSONObject object = new JSONObject(data);
			String title = object.optString("title");
			String msg = object.optString("msg");
			String strOkText = object.optString("ok_text");
			final String strOkFunc = object.optString("ok_func");
			String strCancelText = object.optString("cancel_text");
			final String strCancelFunc = object.optString("cancel_func");

			// A fresh builder per call keeps labels and handlers from an earlier request out of
			// this dialog.
			builder = new CommentPointDialog.Builder(activity);
			builder.setTitle(title);
			builder.setContent(msg);
			builder.setPositiveButton(strOkText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					try {
						// When StringTools.isEmpty reports the function name empty, the button
						// only closes the dialog and the page hears nothing.
						if (!StringTools.isEmpty(strOkFunc)) {
							WVJBResponseCallback.isLoadJs = true;
							responseCallback.onCallback(strOkFunc);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			builder.setNegativeButton(strCancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					try {
						if (!StringTools.isEmpty(strCancelFunc)) {
							WVJBResponseCallback.isLoadJs = true;
							responseCallback.onCallback(strCancelFunc);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			builder.create();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String pluginName() {
		return PLUGIN_NAME;
	}

}
