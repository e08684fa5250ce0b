package com.brinevik.h5cache.intereceptor;

import android.webkit.WebResourceResponse;

/**
 * 缓存拦截器
 *
 */
public interface H5CacheInterceptor {
    /**
     * 拦截 URL
     *
     * @param url URL地址
     * @return 返回拦截后数据
     */
    public WebResourceResponse loadUrl(String url);
}
