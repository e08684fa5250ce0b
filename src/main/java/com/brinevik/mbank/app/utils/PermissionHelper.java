/*
 * Answers two location-permission questions: whether the GPS or network location provider is
 * switched on, and what mode the app-ops service reports for an operation; checkOp reaches
 * AppOpsManager.checkOp(int, int, String) by reflection and falls back to
 * AppOpsManagerCompat.noteOp on API 23+, otherwise -1.
 */
package com.brinevik.mbank.app.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.support.v4.app.AppOpsManagerCompat;

import java.lang.reflect.Method;

public class PermissionHelper {

	/**
	 * 判断GPS或网络定位是否开启
	 */
	public static boolean isLocServiceEnable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS定位
		boolean isGpsLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 网络定位
		boolean isNetWorkLocation = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Either provider on counts as enabled; only both off gives false.
		return isGpsLocation || isNetWorkLocation;
	}

	/**
	 * @param op
	 *            判断权限的类型
	 *            AppOpsManager.OP_GPS；//定位权限
	 *            AppOpsManager.OP_READ_PHONE_STATE；//手机状态，麦克风权限
	 * @return 权限模式，API19以下或检查失败时返回-1
	 */
	public static int checkOp(Context context, int op, String permission) {
		final int version = Build.VERSION.SDK_INT;
		// The app-ops service exists from API 19; below that the result is -1 without asking it.
		if (version >= 19) {
			Object object = context.getSystemService(Context.APP_OPS_SERVICE);
			Class c = object.getClass();
			try {
				Class[] cArg = new Class[3];
				cArg[0] = int.class;
				cArg[1] = int.class;
				cArg[2] = String.class;
				// Looked up on the service's runtime class, so a missing method or failed invoke
				// lands in the catch.
				Method lMethod = c.getDeclaredMethod("checkOp", cArg);
				return (Integer) lMethod.invoke(object, op, Binder.getCallingUid(), context.getPackageName());
			} catch (Exception e) {
				e.printStackTrace();
				if (version >= 23) {
					// This fallback checks by permission name and the app's own uid, not by op
					// code.
					return AppOpsManagerCompat.noteOp(context, permission, context.getApplicationInfo().uid, context.getPackageName());
				} else {
					return -1;
				}
			}
		} else {
			return -1;
		}
	}
}
