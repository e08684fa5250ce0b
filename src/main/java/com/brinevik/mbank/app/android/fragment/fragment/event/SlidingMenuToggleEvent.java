package com.brinevik.mbank.app.android.fragment.fragment.event;

/**
 * sliding menu显示或隐藏事件
 */
public class SlidingMenuToggleEvent {
}
