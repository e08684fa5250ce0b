package com.brinevik.android.widget.keyboard.assist;

public class KeyboardFlags
{
	public static boolean hasFlag1(int style)
	{
		// Zero and negative styles report no flags at all, even though their bits may be set.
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
}
