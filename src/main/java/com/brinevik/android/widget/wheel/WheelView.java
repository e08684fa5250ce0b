package com.brinevik.android.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wheel picker view, the source of the events in {@link OnWheelChangedListener} and
 * {@link OnWheelScrollListener}. No screen uses a wheel, so it is a plain view.
 */
public class WheelView extends View {

    /**
     * The three constructors match View's, so the view can be built in code or inflated from XML,
     * with or without a style.
     */
    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
