/*
 * A FrameLayout with no behaviour of its own. Each constructor passes its arguments unchanged to
 * the matching base constructor, so XML inflation works as for FrameLayout.
 */
package com.brinevik.mbank.app.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Content frame of the main screen, the fragments' container. */
public class MyFrameLayout extends FrameLayout {

    public MyFrameLayout(Context context) {
        super(context);
    }

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
