package com.brinevik.android.widget.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>Wheel is scrolling:
 * <li> onScrollingStarted() is called once scrolling started
 * <li> onScrollingFinished() is called once scrolling finished 
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
