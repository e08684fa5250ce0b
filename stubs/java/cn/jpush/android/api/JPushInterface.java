// Stand-in for the JPush SDK entry point cn.jpush.android.api.JPushInterface (JPush/JCore are not
// served by Maven Central). No push server is contacted: init hands out a registration id of this
// stand-in's own (random, kept in the app's preferences), announces it with the SDK's REGISTRATION
// broadcast, and alias/tag operations are only logged (tags are kept for the log).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    private static final String TAG = "JPushStub";
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REG_ID = "registration_id";

    private static boolean debug;
    private static boolean initialised;
    private static final Set<String> tags = new LinkedHashSet<String>();

    public static void setDebugMode(boolean isDebug) {
        debug = isDebug;
    }

    /** Registers the device: creates (once) and announces the registration id. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = sp.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString(KEY_REG_ID, regId).apply();
        }
        initialised = true;
        log("init, registration id " + regId);
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.addCategory(app.getPackageName());
        intent.setPackage(app.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        app.sendBroadcast(intent);
    }

    /** The id handed out by init; "" while the SDK is not initialised (as the SDK does). */
    public static String getRegistrationID(Context context) {
        if (!initialised) {
            return "";
        }
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_REG_ID, "");
    }

    /**
     * Only logged here. The JPush SDK sends the alias to its server and reports the result to the
     * app's JPushMessageReceiver, which this stub never calls.
     */
    public static void setAlias(Context context, int sequence, String newAlias) {
        log("setAlias seq=" + sequence + " " + newAlias);
    }

    public static void deleteAlias(Context context, int sequence) {
        log("deleteAlias seq=" + sequence);
    }

    public static void setTags(Context context, int sequence, Set<String> newTags) {
        tags.clear();
        if (newTags != null) {
            tags.addAll(newTags);
        }
        log("setTags seq=" + sequence + " " + tags);
    }

    public static void deleteTags(Context context, int sequence, Set<String> oldTags) {
        if (oldTags != null) {
            tags.removeAll(oldTags);
        }
        log("deleteTags seq=" + sequence + " " + oldTags);
    }

    private static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
