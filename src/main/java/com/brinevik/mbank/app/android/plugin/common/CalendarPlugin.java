/*
 * Shows a native date or time picker for the web page and returns the picked value formatted with
 * the page's pattern. execute picks the time picker when the pattern contains "HH:mm" and the date
 * picker otherwise. Both pickers start at the parsed "text" and, when a value is chosen, set
 * isLoadJs, reply through the page's callback and run _hideKeyboard() in the page. calendarFormat
 * is shared state: a request with "format" replaces it, and the new pattern stays for later
 * requests that leave "format" out.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日期选取器
 */
public class CalendarPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "showCalendarView";
    /**
     * Defaults to "yyyy-MM-dd" until a request supplies its own pattern.
     */
    SimpleDateFormat calendarFormat = new SimpleDateFormat("yyyy-MM-dd");
    TimePickerDialog mTimePickerDialog;
    DatePickerDialog datePickerDialog;

    public CalendarPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String data, WVJBResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String format = "";
            if (jsonObject.has("format")) {
                format = jsonObject.getString("format");
                calendarFormat = new SimpleDateFormat(format);
            }

            // For example, "yyyy-MM-dd HH:mm" opens only the time picker, while "yyyy-MM-dd" or a
            // missing "format" (left as "") opens the date picker.
            if (format.contains("HH:mm")) {
                showTimePicker(jsonObject, responseCallback);
            } else {
                showDatePicker(jsonObject, responseCallback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showDatePicker(JSONObject jsonObject, final WVJBResponseCallback responseCallback) throws JSONException {
        String id = jsonObject.optString("id");
        String text = jsonObject.optString("text");

        String format = jsonObject.optString("format");
        String min = jsonObject.optString("min");
        String max = jsonObject.optString("max");
        final String callback = jsonObject.optString("callback");

        Calendar calendar = Calendar.getInstance();
        try {
            // "text" must match calendarFormat; if it is empty or does not match, the picker
            // starts at the current date.
            calendar.setTime(calendarFormat.parse(text));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        // Both the picker and Calendar number months from zero, so the month is
                        // passed through unchanged. Hour and minute keep the current clock values
                        // and appear only if the pattern prints them.
                        calendar.set(year,month, dayOfMonth);
                        WVJBResponseCallback.isLoadJs = true;
                        responseCallback.onCallback(callback, calendarFormat.format(calendar.getTime()));
                        // Runs after the reply so the page hides its keyboard once the value is
                        // filled in.
                        bridge.evaluateJavascript("_hideKeyboard()");
                    }
                }
                , calendar.get(Calendar.YEAR)
                , calendar.get(Calendar.MONTH)
                , calendar.get(Calendar.DAY_OF_MONTH));
        DatePicker datePicker = datePickerDialog.getDatePicker();
        try {
            // Both limits share one try, so a failure parsing "min", for example when it is empty,
            // skips "max" as well and leaves the picker unbounded.
            datePicker.setMinDate(calendarFormat.parse(min).getTime());
            datePicker.setMaxDate(calendarFormat.parse(max).getTime());
        } catch (Exception e) {
        }
        datePickerDialog.show();
    }

    private void showTimePicker(JSONObject jsonObject, final WVJBResponseCallback responseCallback) throws JSONException {
        String id = jsonObject.optString("id");
        String text = jsonObject.optString("text");

        String format = jsonObject.optString("format");
        String callback = jsonObject.optString("callback");

        // Only hour and minute are taken from the parsed text to preset the picker.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(calendarFormat.parse(text));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        mTimePickerDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar calendar = Calendar.getInstance();
                // The date part stays today, so the pattern "yyyy-MM-dd HH:mm" returns today's
                // date with the chosen hour and minute.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                WVJBResponseCallback.isLoadJs = true;
                responseCallback.onCallback(callback, calendarFormat.format(calendar.getTime()));
                bridge.evaluateJavascript("_hideKeyboard()");
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        mTimePickerDialog.show();
    }


    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
