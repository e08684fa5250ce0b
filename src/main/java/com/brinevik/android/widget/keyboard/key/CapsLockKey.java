/*
 * Concrete OperationKey subtype adding no fields or logic; each constructor hands its arguments
 * unchanged to OperationKey.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 字母大小写
 */

public class CapsLockKey extends OperationKey {
    public CapsLockKey(Context context) {
        super(context);
    }

    /**
     * The two-argument form is the one LayoutInflater calls when the key appears in an XML layout.
     */
    public CapsLockKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CapsLockKey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CapsLockKey(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
