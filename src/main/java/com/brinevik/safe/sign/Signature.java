package com.brinevik.safe.sign;

import android.content.Context;

/**
 * Native checks of this app's signing certificate and digests of installed apps' signatures, all
 * in yt_safe.
 */
public class Signature {
	
	static {
        // Loaded once per class, before any native method here can be used.
        System.loadLibrary("yt_safe");
    }

	/**
	 * 系统已安装的应用(本应用)是否被签名，是否被改名，是否被非法签名，判断应用是否合法
	 * 
	 * @param context
	 *          上下文对象
	 * @return true合法 false非法
	 */
	public native boolean checkApp(Context context);

	/**
	 * 获取本应用的MD5签名
	 * 
	 * @param context
	 *            上下文对象
	 * @return 签名
	 */
	public native String getSignMd5(Context context);

	/**
	 * 获取指定应用的MD5签名
	 * 
	 * @param context
	 *            上下文对象
	 * @param packageName
	 *            包名
	 * @return 签名
	 */
	public native String getSignMd5(Context context, String packageName);

	/**
	 * 
	 * 获取本应用的sha1签名
	 * 
	 * @param context
	 *            上下文对象
	 * @return 获取签名
	 */
	public native String getSignSha1(Context context);

	/**
	 * 获取指定应用的sha1签名
	 * 
	 * @param context
	 *            上下文对象
	 * @param packageName
	 *            包名
	 * @return 签名
	 */
	public native String getSignSha1(Context context, String packageName);

}
