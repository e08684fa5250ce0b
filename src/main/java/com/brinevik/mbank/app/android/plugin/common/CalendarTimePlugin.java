/*
 * Shows a date-and-time wheel picker for the web page and reports the chosen moment back through
 * the bridge. execute parses the JSON request and hands it to showDatePicker. showDatePicker
 * parses the initial, minimum and maximum values with the shared formatter sf, then builds and
 * shows the dialog. On confirm, the picked milliseconds are formatted with the same sf and sent to
 * the JS function named by the request's callback field, so the page gets a string in the pattern
 * it sent.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.utils.timecalendar.TimePickerDialog;
import com.brinevik.mbank.app.utils.timecalendar.data.Type;
import com.brinevik.mbank.app.utils.timecalendar.listener.OnDateSetListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 时间日历插件
 */
public class CalendarTimePlugin extends YTBasePlugin {
	private final String PLUGIN_NAME = "THDatePicker";
	TimePickerDialog mDialogAll;
	private int iCode = 0x10000001;
	private WVJBResponseCallback responseCallback;
	/**
	 * The request's text, min and max must match this pattern to parse, and the picked value is
	 * returned in the same pattern.
	 */
	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public CalendarTimePlugin(Activity activity, WebViewJavascriptBridgeClient jsBridge) {
		super(activity, jsBridge);
	}

	@Override
	public void execute(String data, WVJBResponseCallback responseCallback) {
		try {
			// 防止快速点击
			if (isFastDoubleClick()) {
				return;
			}
			showDatePicker(new JSONObject(data), responseCallback);
		} catch (JSONException e) {
			// Request data that is not valid JSON is only logged, and no picker opens.
			e.printStackTrace();
		}
	}

	private void showDatePicker(final JSONObject data, final WVJBResponseCallback responseCallback)
			throws JSONException {
		final String callbackFunc = data.optString("callback");
		final String text = data.optString("text");
		data.optString("format");
		final String min = data.optString("min");
		final String max = data.optString("max");
		// If text, min or max does not match sf's pattern, parse throws and jumps to the catch
		// before the dialog is built.
		try {
			mDialogAll = new TimePickerDialog.Builder().setCallBack(new OnDateSetListener() {
				@Override
				public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
					Date date = new Date(millseconds);
					String sDate = sf.format(date);
					WVJBResponseCallback.isLoadJs = true;
					responseCallback.onCallback(callbackFunc, sDate);
				}
			}).setCancelStringId("取消").setSureStringId("确定").setTitleStringId("请选择时间").setYearText("年")
					.setMonthText("月").setDayText("日").setHourText("时").setMinuteText("分")
					.setCyclic(false).setMinMillseconds(sf.parse(min).getTime())
					.setMaxMillseconds(sf.parse(max).getTime()).setCurrentMillseconds(sf.parse(text).getTime())
					.setThemeColor(activity.getResources().getColor(R.color.white)).setType(Type.ALL)
					.setWheelItemTextNormalColor(activity.getResources().getColor(R.color.login_grey))
					.setWheelItemTextSelectorColor(activity.getResources().getColor(R.color.color_333333))
					.setWheelItemTextSize(12).build();
		} catch (ParseException e) {
			e.printStackTrace();
			// Returning here skips show, so a bad date value yields neither a dialog nor a
			// callback.
			return;
		}
		// The host activity must be a FragmentActivity; any other Activity makes this cast throw
		// ClassCastException.
		mDialogAll.show(((FragmentActivity) activity).getSupportFragmentManager(), "all");
	}

	@Override
	public String pluginName() {
		return PLUGIN_NAME;
	}

}
