/*
 * A DrawerLayout with no behaviour of its own. Each constructor passes its arguments unchanged to
 * the matching base constructor, so XML inflation works as for DrawerLayout.
 */
package com.brinevik.mbank.app.android.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/** Side drawer of the main screen (the "mine" panel). */
public class MyDrawerLayout extends DrawerLayout {

    public MyDrawerLayout(Context context) {
        super(context);
    }

    public MyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
