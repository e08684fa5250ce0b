/*
 * Another field-less OperationKey subtype; having its own class is all it adds over OperationKey.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 切换字母键盘
 */

public class ChangeABCKey extends OperationKey {
    public ChangeABCKey(Context context) {
        super(context);
    }

    public ChangeABCKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyleAttr names a theme attribute holding a default style; passing 0 applies none.
     */
    public ChangeABCKey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChangeABCKey(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
