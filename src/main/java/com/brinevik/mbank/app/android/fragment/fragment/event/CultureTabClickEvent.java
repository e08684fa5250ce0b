package com.brinevik.mbank.app.android.fragment.fragment.event;

/**
 * 文化Tab点击事件
 */
public class CultureTabClickEvent {
}
