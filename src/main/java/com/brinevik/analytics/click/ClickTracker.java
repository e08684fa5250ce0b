/*
 * Turns app events into JSON records and hands them to an Uploader to be stored and sent later.
 * The single instance from getInstance owns one Uploader. Each onEvent call does three things. It
 * builds the shared device and app fields through initCommentEventParam. It then adds an event
 * code and time, or, for H5 events, copies fields from a JSON string that the page supplies.
 * Finally it queues the text with postDataUpload. AnalyticsConfig values are read on every call,
 * so a change to them reaches the next event. Any exception while the record is being built ends
 * the call silently, and nothing is queued.
 */
package com.brinevik.analytics.click;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.brinevik.analytics.AnalyticsConfig;
import com.brinevik.utils.AndroidUtil;
import com.brinevik.utils.ScreenUtils;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ClickTracker {
    /**
     * Volatile, so a thread that skips the lock in getInstance still sees a fully built instance.
     */
    private static volatile ClickTracker instance;
    private ClickTracker() {

    }

    /**
     * Double-checked locking. The outer null check avoids taking the class lock once the instance
     * exists, and the inner check stops two racing threads from each creating one.
     */
    public static ClickTracker getInstance(){
        if(instance == null){
            synchronized (ClickTracker.class){
                if(instance == null){
                    instance = new ClickTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Created together with the single instance. Creating it loads the Uploader class, which
     * resolves its directories from the running application, so the application must exist by
     * then.
     */
    private Uploader uploader = new Uploader();

    /**
     * Event type codes passed to onEvent. Each of the first four is written as the same number, as
     * a string, in the record's "mt" field.
     */
    public final static int EVENT_TYPE_LOGIN = 1;
    public final static int EVENT_TYPE_LAUNCH = 2;
    public final static int EVENT_TYPE_OPERATE = 3;
    public final static int EVENT_TYPE_VISIT = 4;
    public final static int EVENT_TYPE_H5PAGE = 5;

    /**
     * 统计事件  没有事件参数
     *
     * @param event_type  事件类型
     */
    public void onEvent(Context context, int event_type) {
        // Passes a null parameter. No "ce" field is added, and an H5 event gets no page fields.
        onEvent(context,event_type,null);
    }

    /**
     * 统计事件  有事件参数
     *
     * @param event_type  事件类型
     * @param parameter   事件参数
     */
    public void onEvent(Context context,int event_type, String parameter) {
        try {
            JSONObject json = initCommentEventParam(context);

            String mt = "";
            // An unknown type sets no "mt", but the record is still timed and queued.
            switch (event_type) {
                case EVENT_TYPE_LAUNCH:
                    mt = "2";
                    json.put("mt", mt);
                    break;
                case EVENT_TYPE_LOGIN:
                    mt = "1";
                    json.put("mt", mt);
                    break;
                case EVENT_TYPE_OPERATE:
                    mt = "3";
                    json.put("mt", mt);
                    break;
                case EVENT_TYPE_VISIT:
                    mt = "4";
                    json.put("mt", mt);
                    break;
                case EVENT_TYPE_H5PAGE:
                    // 打开H5，事件参数由页面传入
                    if(!TextUtils.isEmpty(parameter)) {
                        // Throws if the text is not a JSON object, which drops the whole event. A
                        // key missing from the page data becomes an empty string through
                        // optString.
                        JSONObject js = new JSONObject(parameter);
                        json.put("mt", js.optString("mt"));
                        json.put("ct", js.optString("ct"));
                        json.put("en", js.optString("en"));
                        json.put("fp", js.optString("fp"));
                        json.put("pp", js.optString("pp"));
                        json.put("st", js.optString("st"));
                        json.put("ce", js.optString("ce"));
                    }
                    break;
                default:
                    break;
            }
            // H5 events take "ct" from the page data instead. With an empty parameter, such a
            // record therefore has no "ct" at all.
            if(event_type != EVENT_TYPE_H5PAGE) {
                // 非H5事件使用当前时间
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String ct = df.format(new Date());
                json.put("ct", ct);
                if(!TextUtils.isEmpty(parameter))
                     json.put("ce", parameter);
                }
            // Only queues the text for a background write. The actual sending happens later, after
            // the file has been moved to the upload directory.
            uploader.postDataUpload(json.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Builds the fields shared by every event. The "stt" time is taken here, so for non-H5 events
     * it is set just before "ct".
     */
    private JSONObject initCommentEventParam(Context context) throws Exception {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject json = new JSONObject();
        String stt = df.format(new Date());
        json.put("stt", stt );
        json.put("bc", AnalyticsConfig.BANK_CODE);
        json.put("ci", AnalyticsConfig.CHANNEL_ID);
        json.put("si", AnalyticsConfig.START_ID);
        json.put("cn", AndroidUtil.getProvidersName(context));
        json.put( "nw", AndroidUtil.getNetworkType(context));
        json.put( "clt", "Android");
        json.put( "dn", AndroidUtil.getDeviceUUID(context));
        json.put( "dm", android.os.Build.BRAND
                + " " + android.os.Build.MODEL);
        json.put( "sv", "Android " + android.os.Build.VERSION.RELEASE);
        json.put( "bv", AndroidUtil.getAppVersion(context));
        json.put( "rn", ScreenUtils.getScreenWidth(context) + "*"
                + ScreenUtils.getScreenHeight(context));
        json.put( "ia", AndroidUtil.getHostIP(context));
        json.put( "ij", AndroidUtil.isSystemRoot()?1:0);
        // 1 only when the stored "first_start" value is exactly "Y", otherwise 0, including when
        // nothing is stored.
        json.put( "ind", "Y".equals(SharedPreferenceUtil.getInfoFromShared("first_start"))?1:0);
        // Longitude comes first: LONGITUDE "120.1" and LATITUDE "30.2" give "120.1,30.2".
        json.put( "gps", AnalyticsConfig.LONGITUDE + "," + AnalyticsConfig.LATITUDE);
        json.put( "ad", SharedPreferenceUtil.getInfoFromShared("address", ""));
        return json;
    }
}
