/*
 * Process-wide singleton that holds the cache configuration and the engine. init must run before
 * start or loadResource, because both use the engine it creates. start unpacks the offline package
 * on a new thread and only then posts startService to the main thread, so the first version check
 * follows the unzip.
 */
package com.brinevik.h5cache;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;

/**
 * H5 离线缓存服务类
 */
public class H5CacheService {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private volatile static H5CacheService instance;

    private H5CacheConfig config;

    private H5CacheEngine engine;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static H5CacheService getInstance() {
        if(instance == null){
            synchronized (H5CacheService.class){
                if(instance == null){
                    instance = new H5CacheService();
                }
            }
        }
        return instance;
    }

    private H5CacheService() {
    }

    /**
     * 初始化配置信息
     * @param config
     */
    public void init(H5CacheConfig config) {
        if (config == null) {
            Log.e(H5Const.LOG_TAG, "未初始化缓存配置");
            throw new IllegalArgumentException("未初始化缓存配置");
        }
        // Only the first non-null config takes effect; later calls just log a warning, so the
        // engine is never rebuilt.
        if (this.config == null) {
            this.config = config;
            engine = new H5CacheEngine(config);
        } else {
            Log.w(H5Const.LOG_TAG, "重复初始化");
        }
    }

    /**
     * 启动服务
     * @param assetsName assets目录下的离线包名称
     */
    public void start(final String assetsName) {
        //开启一个新线程加载离线数据包
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty name skips the offline step but still starts version checks.
                if (!TextUtils.isEmpty(assetsName)) {
                    //加载离线包，判断是否有新离线包，如果有新离线包，更新离线包
                    engine.loadOfflineCache(assetsName);
                }
                //回到主线程启动定时服务
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //启动版本检测服务
                        engine.startService();
                    }
                });
            }
        }).start();
    }

    /**
     * 加载本地资源
     * @param path 本地资源路径
     * @return InputStream
     */
    public InputStream loadResource(String path) {
        return engine.loadResource(path);
    }
}
