/*
 * Supplies wheel items as a count, text by index, and a maximum length.
 */
package com.brinevik.android.widget.wheel;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {

	public int getItemsCount();

	public String getItem(int index);

	public int getMaximumLength();

}
