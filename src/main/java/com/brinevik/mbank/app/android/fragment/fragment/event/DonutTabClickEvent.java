package com.brinevik.mbank.app.android.fragment.fragment.event;

/**
 * 甜甜圈Tab点击事件
 */

public class DonutTabClickEvent {
}
