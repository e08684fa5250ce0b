package com.brinevik.android.widget.keyboard.util;

import android.util.Log;

/**
 * 日志控制器
 */
public class KeyboardLog
{
	/**debug: 3, info: 4 ,warn: 5, error: 6*/
	public static int level = 2;
	
	/**日志静默，不打印任何日志信息*/
	public static void silence()
	{
		// 7 is above every level that debug() checks, so nothing is printed.
		level = 7;
	}
	
	/**设置日志级别*/
	public static void setLevel(int level)
	{	
		KeyboardLog.level = level;
	}
	
	/**打印一般日志
	 * @param tag	标记
	 * @param msg	日志信息
	 * */
	public static void debug(String tag, String msg) {
		// The default level is 2, which is at or below 3, so debug messages are printed unless the
		// level is raised.
		if(3 >= level) {
			Log.d(tag,msg);
		}	
	}
}
