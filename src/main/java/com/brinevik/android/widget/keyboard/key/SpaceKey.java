/*
 * OperationKey subtype whose body holds only constructors passing through to OperationKey.
 */
package com.brinevik.android.widget.keyboard.key;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 空格
 */

public class SpaceKey extends OperationKey {
    public SpaceKey(Context context) {
        super(context);
    }

    public SpaceKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The three-argument form lets a caller pick a default style through a theme attribute while
     * still reading XML attributes.
     */
    public SpaceKey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpaceKey(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
