/*
 * One no-argument refresh callback; the implementing class supplies the reload work.
 */
package com.brinevik.mbank.app.android.fragment.listener;

/**
 * 企业刷新接口
 */
public interface EnterpriseRefreshListener {
    void enterpriseRefresh();
}
