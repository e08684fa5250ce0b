/*
 * OperationKey subtype with an empty body, existing only as its own type; behaviour and styling
 * come from Button.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 切换数字键盘
 */

public class ChangeNumKey extends OperationKey {
    public ChangeNumKey(Context context) {
        super(context);
    }

    public ChangeNumKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeNumKey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Chains to the API 21 Button constructor, so it needs a device on API 21 or newer.
     */
    public ChangeNumKey(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
