/*
 * Declares a single no-argument refresh hook for implementers to run.
 */
package com.brinevik.mbank.app.android.fragment.listener;

/**
 * 甜甜圈刷新接口
 */
public interface DonutRefreshListener {
    void donutRefresh();
}
