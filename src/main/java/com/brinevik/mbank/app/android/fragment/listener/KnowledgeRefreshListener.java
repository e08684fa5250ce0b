/*
 * Declares a single no-argument refresh hook; implementers define its effect.
 */
package com.brinevik.mbank.app.android.fragment.listener;

/**
 * 知识刷新接口
 */
public interface KnowledgeRefreshListener {
    void knowledgeRefresh();
}
