package com.brinevik.android.widget.keyboard.assist;

//键盘类型，非等级关系
public enum KeyboardViewType
{
	//纯数字键盘
	NUMBER,
	//金额键盘
	MONEY,
	//身份证键盘
	IDCARD,
	//字母+符号+数字
	ABC_ALL,
	//字母+数字
	ABC_NUMBER,
	//数字+字母
	NUMBER_ABC,
	//字母+符号
	SIGN_ABC,
	//电话键盘
	TEL
}
