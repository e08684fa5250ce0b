/*
 * OperationKey subtype carrying no state; each of its four constructors forwards straight to the
 * matching OperationKey one.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 删除
 */

public class DeleteKey extends OperationKey {
    public DeleteKey(Context context) {
        super(context);
    }

    public DeleteKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A defStyleAttr of 0 means no theme-provided default style is looked up.
     */
    public DeleteKey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DeleteKey(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
