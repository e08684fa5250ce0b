/*
 * Declares one no-argument refresh callback; implementers decide what reloading involves.
 */
package com.brinevik.mbank.app.android.fragment.listener;

/**
 * 文化 刷新接口
 */
public interface CultureRefreshListener {
    void cultureRefresh();
}
