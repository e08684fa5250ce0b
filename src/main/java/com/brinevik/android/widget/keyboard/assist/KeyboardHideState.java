/*
 * Two outcomes of hiding the keyboard: confirmed or cancelled.
 */
package com.brinevik.android.widget.keyboard.assist;

//键盘隐藏方式
public enum KeyboardHideState
{
	OK, CANCEL
}
