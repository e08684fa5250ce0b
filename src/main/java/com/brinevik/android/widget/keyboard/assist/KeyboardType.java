package com.brinevik.android.widget.keyboard.assist;

/**
 * The kind of keyboard shown for an input.
 */
public enum KeyboardType
{
	//标准键盘(qwerty布局)
	CHARACTER,
	//仅含数字键盘
	NUMBER,
	//金额键盘
	MONEY,
	//身份证键盘
	IDCARD,
	//电话键盘
	TEL
}
