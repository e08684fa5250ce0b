/*
 * ValueKey subtype adding nothing but pass-through constructors, letting callers treat this key as
 * its own type.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 数字键
 */
public class NumberKey extends ValueKey {
    public NumberKey(Context context) {
        super(context);
    }

    /**
     * The attributes given here come from the XML tag that declared the key.
     */
    public NumberKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberKey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NumberKey(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
