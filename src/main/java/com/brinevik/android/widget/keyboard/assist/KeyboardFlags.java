/*
 * Reads a key-press style bit mask with one test each for bits 1, 2, 4 and 8, and named wrappers
 * map highlight, vibration, sound and preview onto those bits.
 */
package com.brinevik.android.widget.keyboard.assist;

public class KeyboardFlags
{
	public static boolean hasFlag1(int style)
	{
		// A style of zero or below reports no flag, even a negative value with bit 1 set; for
		// example, style 5 reports bits 1 and 4.
		return style > 0 && (style & 1) != 0;
	}
	
	public static boolean hasFlag2(int style)
	{
		return style > 0 && (style & 2) != 0;
	}
	
	public static boolean hasFlag4(int style)
	{
		return style > 0 && (style & 4) != 0;
	}
	
	public static boolean hasFlag8(int style)
	{
		return style > 0 && (style & 8) != 0;
	}

	/** 按键高亮（keyPressTip highlight = 1） */
	public static boolean hasKeyPressEffect(int style)
	{
		return hasFlag1(style);
	}

	/** 按键振动（keyPressTip vibrate = 2） */
	public static boolean hasVibration(int style)
	{
		return hasFlag2(style);
	}

	/** 按键音（keyPressTip sound = 4） */
	public static boolean hasSound(int style)
	{
		return hasFlag4(style);
	}

	/** 按键放大预览（keyPressTip preview = 8） */
	public static boolean hasPreview(int style)
	{
		return hasFlag8(style);
	}
}
