/*
 * Single callback handed the keyboard, a String value and an int length.
 */
package com.brinevik.android.widget.keyboard.listener;

import com.brinevik.android.widget.keyboard.YTSafeKeyboard;

/**
 * 键盘输入数字或字母监听
 */
public interface KeyboardInputListener {
    void afterKeyInput(YTSafeKeyboard keyboard, String val, int length);
}
