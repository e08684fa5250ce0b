package com.brinevik.mbank.app.android.fragment.fragment.event;

/**
 * 企业客户经理Tab点击事件
 */
public class EnterpriseTabClickEvent {
}
