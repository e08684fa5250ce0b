/*
 * Shared log tag and server path constants; the resource path takes a block number through %d.
 */
package com.brinevik.h5cache;

public class H5Const {

    public static final String LOG_TAG = "H5CacheLog";

    /**
     * 服务器端文件系统版本文件路径
     */
    public static final String H5CACHE_VERSION_URL = "/R.version";

    /**
     * 服务器端文件清单路径
     */
    public static final String H5CACHE_RESOURCE_URL = "/R/R.%d.conf";

}
