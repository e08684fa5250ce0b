/*
 * Exposes calls from the native yt_safe library through static methods: a property lookup,
 * signatures, a device check and the APK's MD5; the library loads when the class is first
 * initialised.
 */
package com.brinevik.safe;

import android.content.Context;

public class YTSafe {

	static {
		System.loadLibrary("yt_safe");
	}

	/**
	 * Each init overload forwards to the matching native_init, and the second passes the debug
	 * flag through.
	 */
	public static void init(Context context) {
		native_init(context);
	}
	public static void init(Context context,boolean debug) {
		native_init(context,debug);
	}
	/**
	 * 获取属性
	 * @param context
	 * @return
	 */
	public static native String getProperty(String context);

	/**
	 * 获取签名
	 * @return
	 */
	public static native String[] getSignatures();

	/**
	 * 设备校验
	 * @param context
	 * @return
	 */
	public static native boolean checkDevice(Context context);

	/**
	 * 获取程序安装包的md5值
	 * @param context
	 * @return
	 */
	public static native String getApkMd5(Context context);

	private static native void native_init(Context context);

	private static native void native_init(Context context, boolean debug);

}
