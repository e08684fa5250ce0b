/*
 * ValueKey subtype with no members beyond constructors, so nothing separates it from a plain
 * Button but its class.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 字母键
 */
public class CharKey extends ValueKey {
    public CharKey(Context context) {
        super(context);
    }

    /**
     * Used by LayoutInflater when this key is declared in XML.
     */
    public CharKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharKey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CharKey(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
