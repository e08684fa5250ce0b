/*
 * Static facade that forwards typed String, boolean, int and long reads and writes, plus removals,
 * to one shared ISharePreference held in a static field. The store is a DBSharedPreference created
 * once, when the class is initialised. Each method returns what the store returns, and the
 * constants supply key names for callers.
 */
package com.brinevik.utils.sputil;

import com.brinevik.android.application.YTBaseApplication;
import com.brinevik.utils.sputil.configdb.DBSharedPreference;

@SuppressWarnings("unused")
public class SharedPreferenceUtil {

	private static final String TAG = "SharedPreferenceUtil";

	/**
	 * Built during class initialisation, so YTBaseApplication.getInstance() must already return
	 * the application before any member of this class is first touched.
	 */
	private static ISharePreference iSharePreference = new DBSharedPreference(
			YTBaseApplication.getInstance());

	public static final String HISTORY_USER = "HistoricalUser";
	public static final String USER_NO = "UserNo";
	public static final String PAGE_TEMP_NUM = "PageTempNum";
	public static final String SHOW_GESTURE = "ShowGesture";
	public static final String TOKEN = "Token";

	public static final String GESTURE_WRONG_TIMES = "GestureWrongTimes";
	public static final String MANUAL_LOGOUT = "ManualLogout";
	public static final String GESTURE_LOGIN_STATUS = "GestureLoginIsOpened";

	public static final String HEAD_IMAGE_URL = "HeadImageUrl";

	public static final String MENU_LOADED = "MenuLoaded";

	public static final String HOME_BANNER = "HomeBanner";
	public static final String HOME_ICON_URL = "HomeIconUrl";

	// String
	public static boolean setInfoToShared(String key, String value) {
		return iSharePreference.setInfoToShared(key, value);

	}

	/**
	 * Has no default argument, so what a missing key yields is decided by the store.
	 */
	public static String getInfoFromShared(String key) {
		return iSharePreference.getInfoFromShared(key);
	}

	public static String getInfoFromShared(String key, String defaultValue) {
		String value = iSharePreference.getInfoFromShared(key, defaultValue);
		return value;
	}

	// Boolean
	public static boolean setInfoToShared(String key, boolean value) {
		return iSharePreference.setInfoToShared(key, value);
	}

	public static boolean getInfoFromShared(String key, boolean defaultValue) {
		return iSharePreference.getInfoFromShared(key, defaultValue);
	}

	// Integer
	public static boolean setInfoToShared(String key, int value) {
		return iSharePreference.setInfoToShared(key, value);
	}

	/**
	 * The compile-time type of the default picks the overload: getInfoFromShared(k, 0) reads an
	 * int and getInfoFromShared(k, 0L) reads a long, so match the literal to the type that was
	 * written.
	 */
	public static int getInfoFromShared(String key, int defaultValue) {
		return iSharePreference.getInfoFromShared(key, defaultValue);
	}

	// Long
	public static boolean setInfoToShared(String key, long value) {
		return iSharePreference.setInfoToShared(key, value);
	}

	public static long getInfoFromShared(String key, long defaultValue) {
		return iSharePreference.getInfoFromShared(key, defaultValue);
	}

	// remove Value
	public static boolean removeData(String key) {
		return iSharePreference.removeData(key);
	}

	// remove all Data
	public static boolean removeAllData() {
		return iSharePreference.removeAllData();
	}
}
