/*
 * Broadcast receiver for JPush intents that first logs every extra, then branches on the action
 * string. It logs the registration ID, passes custom messages to processCustomMessage, logs
 * notification IDs, opened notifications and connection changes, and logs anything else as
 * unhandled. Every exception in onReceive is caught and dropped, so a failure ends handling
 * silently.
 */
package com.brinevik.mbank.app.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brinevik.logs.Logs;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
* @Description: 自定义接收器
*/
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JIGUANG-Example";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// If the intent has no extras, printBundle throws on the null bundle, the catch below
			// swallows it and nothing is logged.
			Bundle bundle = intent.getExtras();
			Logs.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

			// Calling equals on the constant keeps a null action from throwing; it simply falls to
			// the unhandled branch.
			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
				Logs.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				Logs.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
				processCustomMessage(context, bundle);

			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				Logs.d(TAG, "[MyReceiver] 接收到推送下来的通知");
				// Bundle.getInt returns 0 when the ID is missing.
				int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
				Logs.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				Logs.d(TAG, "[MyReceiver] 用户点击打开了通知");
			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				// A missing connection extra reads as disconnected.
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				Logs.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			} else {
				Logs.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e){

		}

	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// Numeric and boolean extras are read with typed getters so their real values appear
			// in the log.
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				// A missing or empty EXTRA logs an info line and skips to the next key.
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Logs.i(TAG, "This message has no Extra data");
					continue;
				}
				
				try {
					// Each JSON key becomes its own line, so {"a":"1","b":"2"} logs "value: [a -
					// 1]" and "value: [b - 2]", both under the EXTRA key.
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();
					
					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// Malformed JSON is logged and the loop continues with the remaining keys.
					Logs.e(TAG, "Get message extra JSON error!");
				}
			
			} else {
				// Any other key is printed through the generic getter's string form.
				sb.append("\nkey:" + key + ", value:" + bundle.get(key));
			}
		}
		return sb.toString();
	}
	
	private void processCustomMessage(Context context, Bundle bundle) {
	}	

}
