/*
 * Callbacks receiving the View involved when a keyboard shows, or hides with a KeyboardHideState.
 */
package com.brinevik.android.widget.keyboard.listener;

import android.view.View;

import com.brinevik.android.widget.keyboard.assist.KeyboardHideState;

/**
 * EditText监听输入框状态
 */

public interface EditTextKeyboardListener {
    void onHideKeyboard(View v, KeyboardHideState state);
    void onShowKeyboard(View v);
}
