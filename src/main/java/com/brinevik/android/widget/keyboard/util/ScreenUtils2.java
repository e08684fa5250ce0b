/*
 * Screen measurement helpers: screen height comes from the default display's metrics, and status
 * bar height is looked up by reflection on the platform's internal dimension resources.
 */
package com.brinevik.android.widget.keyboard.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 屏幕尺寸工具类
 */
public class ScreenUtils2 {
	/**
	 * 获取屏幕高度(单位像素)
	 * @param context 上下文
	 * @return 屏幕高度像素
	 */
	public static int getScreenHeight(Context context){
		WindowManager wm2 = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm2.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	/**
	 * 反射获取状态栏高度
	 * @param context 上下文
	 * @return 状态栏高度像素，获取失败时返回-1
	 */
	public static int getStatusBarHeight(Context context){

	     Class<?> c=null;

	     Object obj=null;

	     Field field = null;

	     int x=0,sbar = 0;

	    try {

	     // Any failure in the reflective lookup, such as a missing class or field, is printed and
	     // reported as -1.
	     c=Class.forName("com.android.internal.R$dimen");

	     obj=c.newInstance();

	     field=c.getField("status_bar_height");

	     x=Integer.parseInt(field.get(obj).toString());

	     // The field holds a resource ID, which is then resolved to a size in pixels.
	     sbar=context.getResources().getDimensionPixelSize(x);

	    }catch(Exception e){

	     e.printStackTrace();

	     return -1;

	    }

	    return sbar;

	}
}
