/*
 * Abstract KeyButton branch shared by CharKey, NumberKey and SymbolKey; it has no members, so it
 * only gives those keys a common type apart from the operation keys.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 数字、符号、字母键
 */

public abstract class ValueKey extends KeyButton {
    public ValueKey(Context context) {
        super(context);
    }

    public ValueKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValueKey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ValueKey(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
