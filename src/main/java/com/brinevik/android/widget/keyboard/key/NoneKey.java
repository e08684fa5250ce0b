/*
 * Empty-bodied OperationKey subtype; any look or handling it has comes from styles or listeners
 * applied to it.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 空白键
 */

public class NoneKey extends OperationKey {
    public NoneKey(Context context) {
        super(context);
    }

    public NoneKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoneKey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * defStyleRes is used only when defStyleAttr is 0 or absent from the theme.
     */
    public NoneKey(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
