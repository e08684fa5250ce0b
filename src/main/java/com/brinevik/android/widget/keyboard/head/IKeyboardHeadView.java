package com.brinevik.android.widget.keyboard.head;

import android.view.View;

/**
 * 键盘Head接口
 */

public interface IKeyboardHeadView {
    /**
     * 返回键盘自定义的Head
     */
    View getView();
}
