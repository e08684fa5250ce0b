package com.brinevik.mbank.app.android.widget.togglebutton.rebound.ui;

import android.content.res.Resources;
import android.util.TypedValue;

/** Size helpers of the toggle-button widgets. */
public class Util {

    /** dp to pixels with the display metrics of the given resources. */
    public static float dpToPx(float dp, Resources res) {
        // Returns unrounded pixels, e.g. 10 dp at density 2 gives 20.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
