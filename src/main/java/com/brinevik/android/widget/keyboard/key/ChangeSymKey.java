/*
 * OperationKey subtype that declares nothing beyond pass-through constructors, so its drawing and
 * click handling are Button's.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 切换符号键盘
 */

public class ChangeSymKey extends OperationKey {
    /**
     * For creating the key from code, without any XML attribute set.
     */
    public ChangeSymKey(Context context) {
        super(context);
    }

    public ChangeSymKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeSymKey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChangeSymKey(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
