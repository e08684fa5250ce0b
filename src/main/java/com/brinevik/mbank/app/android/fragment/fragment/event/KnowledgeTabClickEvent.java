package com.brinevik.mbank.app.android.fragment.fragment.event;

/**
 * 知识Tab点击事件
 */
public class KnowledgeTabClickEvent {
}
