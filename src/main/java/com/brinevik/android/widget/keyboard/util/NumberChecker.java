/*
 * Checks that a string is one or more ASCII digits, returning false for null or empty input.
 */
package com.brinevik.android.widget.keyboard.util;

import java.util.regex.Pattern;

//数字检测工具
public abstract class NumberChecker
{
	public static boolean isDigits(String value)
	{
		if (!matchesRegex(value, "[0-9]+"))
		{
			return false;
		}
		
		return true;
	}

	private static boolean matchesRegex(String value, String regex)
	{
		if (value == null)
		{
			return false;
		}
		return Pattern.compile(regex).matcher(value).matches();
	}
}
