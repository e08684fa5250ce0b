/*
 * Third ValueKey subtype, alongside CharKey and NumberKey; it declares no state or logic of its
 * own.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 符号键
 */
public class SymbolKey extends ValueKey {
    public SymbolKey(Context context) {
        super(context);
    }

    public SymbolKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SymbolKey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Like every four-argument form here, this ends in a Button constructor added in API 21.
     */
    public SymbolKey(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
