package com.brinevik.android.widget.keyboard.listener;

import com.brinevik.android.widget.keyboard.YTSafeKeyboard;
import com.brinevik.android.widget.keyboard.assist.KeyboardHideState;

/**
 * 键盘状态接口
 */

public interface KeyboardStateListener {
    //隐藏键盘
    void onHideKeyboard(YTSafeKeyboard keyboard, KeyboardHideState state);
    //显示键盘
    void onShowKeyboard(YTSafeKeyboard keyboard);
}
