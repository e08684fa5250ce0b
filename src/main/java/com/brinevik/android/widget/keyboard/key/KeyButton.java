/*
 * Abstract Button base that OperationKey and ValueKey extend; it adds no members and mirrors the
 * four standard View constructors, so subclasses can be built from code or inflated from XML.
 */
package com.brinevik.android.widget.keyboard.key;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 键盘Button
 */

public abstract class KeyButton extends Button {
    public KeyButton(Context context) {
        super(context);
    }

    public KeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public KeyButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
