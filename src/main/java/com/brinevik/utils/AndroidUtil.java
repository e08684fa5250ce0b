package com.brinevik.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

/**
 * Device and app information.
 */
public class AndroidUtil {

    private static final String UUID_PREFS = "yt_device";
    private static final String UUID_KEY = "device_uuid";

    /** Places where a su binary lives on rooted devices. */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/sbin/su", "/vendor/bin/su",
            "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/system/bin/failsafe/su", "/system/sd/xbin/su"
    };

    /**
     * Lays the content out under the status bar (immersive top bar) and picks the status-bar
     * icon colour: dark icons when {@code dark} is true (light background), light icons otherwise.
     */
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M); older systems are left
        // unchanged.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        if (dark) {
            // Each call replaces all visibility flags, so flags set elsewhere on the decor view
            // are cleared.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /** Height of the system status bar in pixels (0 when unknown). */
    public static int getStatusBarHeight(Context context) {
        // Looked up by name in the framework resources; an id of 0 means there is no such
        // resource.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return 0;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The + 0.5f rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28
        // px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Installation-wide device id, sent as CLIENT_NO / DEVICE_ID. Created once and kept in the
     * app's preferences, so it stays the same across calls and runs.
     */
    public static synchronized String getDeviceUUID(Context context) {
        // The application context selects the same preferences file whatever context is passed.
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences(UUID_PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString(UUID_KEY, null);
        // Empty counts as absent, so an empty stored value is replaced by a new id.
        if (TextUtils.isEmpty(uuid)) {
            // 32 hex characters without dashes.
            uuid = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is stored before it is returned. synchronized
            // stops two threads from creating different ids.
            sp.edit().putString(UUID_KEY, uuid).commit();
        }
        return uuid;
    }

    /** versionName of this app; "" when it can't be read. */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** First non-loopback IPv4 address of an active interface; "" when there is none. */
    public static String getHostIP(Context context) {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                // Interfaces that are down, and loopback interfaces, are skipped.
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    // IPv6 and loopback addresses are skipped.
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no readable interface
        }
        return "";
    }

    /**
     * Type of the active network: "WIFI", "2G", "3G", "4G", "5G", "MOBILE" (other cellular),
     * "ETHERNET", or "UNKNOWN" when there is no connection.
     */
    @SuppressLint("MissingPermission")
    public static String getNetworkType(Context context) {
        NetworkInfo info;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service and a missing permission both end as UNKNOWN.
            info = cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            info = null;
        }
        // A network that is still connecting counts as UNKNOWN.
        if (info == null || !info.isConnected()) {
            return "UNKNOWN";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            case ConnectivityManager.TYPE_MOBILE:
                // Cellular networks are refined by their radio subtype.
                return mobileGeneration(info.getSubtype());
            default:
                return "UNKNOWN";
        }
    }

    private static String mobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                // Subtypes not listed above, including unknown ones, report MOBILE.
                return "MOBILE";
        }
    }

    /** True when an su binary is found on the device. */
    public static boolean isSystemRoot() {
        for (String path : SU_PATHS) {
            // Only the file's existence is checked; nothing is run.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Label of this app. */
    public static String getAppName(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        CharSequence label = ai.loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /** Name of the SIM's carrier; "" when there is no SIM or it can't be read. */
    public static String getProvidersName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getSimOperatorName();
            // Falls back to the registered network's operator when the SIM gives no name.
            if (TextUtils.isEmpty(name) && tm != null) {
                name = tm.getNetworkOperatorName();
            }
            return name == null ? "" : name;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** Size of the activity's display in pixels. */
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        // getSize may leave out system bars, so this can be less than the full panel size.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /** Android release, e.g. "14". */
    public static String getOSVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * Hardware id of the device. The IMEI needs a privileged permission on current systems, so
     * Settings.Secure.ANDROID_ID is used; "" when neither can be read.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            // SecurityException on API 29+ without the privileged permission
        }
        if (TextUtils.isEmpty(id)) {
            // From API 26, ANDROID_ID differs per signing key and user, and it changes on a
            // factory reset.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }
}
