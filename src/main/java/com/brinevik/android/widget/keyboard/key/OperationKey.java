/*
 * Abstract KeyButton branch that CapsLockKey, the three Change*Key classes, DeleteKey, NoneKey and
 * SpaceKey extend; it declares no members, so it contributes only a shared type and cannot itself
 * be instantiated.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 操作键
 */

public abstract class OperationKey extends KeyButton {
    public OperationKey(Context context) {
        super(context);
    }

    public OperationKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OperationKey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OperationKey(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
