/*
 * Holds immutable settings for the offline engine and is built only through Builder. The builder
 * collects the context, cache directory, server address, async and offline-load switches, and the
 * log switch. build fills in a default cache directory under the app's files directory when none
 * was given, creating it if missing. The private constructor copies every field and applies the
 * log switch to OfflineLog as a side effect.
 */
package com.brinevik.mobile.h5core.offline;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brinevik.mobile.h5core.offline.utils.OfflineLog;

import java.io.File;

/**
 * <div class="zh-cn">
 * 配置类
 * </div>
 *
 * @see OfflineConfig.Builder
 */
public class OfflineConfig {
    /**
     * Folder name under Context.getFilesDir, used when cacheDir is empty.
     */
    private static final String DEFAULT_DIR_NAME = "YTOffline";

    public static final String LOG_TAG = "OfflineLog";

    /**
     * Each directory constant carries its own leading slash and is appended to cacheDir. For
     * example, OfflineEngine joins cacheDir, OFFLINE_LOADING_DIR and OFFLINE_LOADING_COMMON_DIR
     * into cacheDir/LoadedPackage/common.
     */
    public static final String OFFLINE_ZIP_DIR = "/PackageZip"; // 已下载zip文件目录

    public static final String OFFLINE_LOADING_DIR = "/LoadedPackage";

    public static final String OFFLINE_LOADING_BIZ_DIR = "/business";

    public static final String OFFLINE_LOADING_COMMON_DIR = "/common";

    public static final String OFFLINE_BIZ_DIR = "/PackageCache";

    public final Context context;
    public final boolean offlineLoad;
    /** 离线包存储目录 */
    public final String cacheDir;
    /** 离线包服务地址 */
    public final String remoteServerUrl;
    /** 异步加载开关 */
    public final boolean asyncMode;

    private OfflineConfig(Builder builder) {
        context = builder.context;
        offlineLoad = builder.offlineLoad;
        cacheDir = builder.cacheDir;
        remoteServerUrl = builder.remoteServerUrl;
        asyncMode = builder.asyncMode;
        // The log setting goes through OfflineLog's static methods, so building another config
        // changes it again.
        if (!builder.writeLogs){
            OfflineLog.closeLogs();
        } else {
            OfflineLog.setLogLevel(Log.VERBOSE);
        }
    }

    /** Builder which generates instances of {@link OfflineConfig}. */
    public static class Builder {
        private Context context;
        private boolean offlineLoad = false;
        /** 离线包存储目录 */
        private String cacheDir;
        /** 离线包服务地址 */
        private String remoteServerUrl;
        /** 异步加载开关 */
        private boolean asyncMode = false;
        /** 是否开启日志 */
        private boolean writeLogs = false;

        /**
         * @param context any context; its application context is kept
         */
        public Builder(Context context) {
            // Only the application context is kept, so the config does not hold on to the caller's
            // context.
            this.context = context.getApplicationContext();
        }

        public Builder cacheDir(String cacheDir){
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder offlineLoad(boolean offlineLoad){
            this.offlineLoad = offlineLoad;
            return this;
        }

        /**
         * The URL must not be null, because formatUrl calls endsWith on it.
         */
        public Builder remoteServerUrl(String remoteServerUrl){
            this.remoteServerUrl = formatUrl(remoteServerUrl);
            return this;
        }

        public Builder asyncMode(boolean asyncMode){
            this.asyncMode = asyncMode;
            return this;
        }

        public Builder writeDebugLogs(boolean writeLogs){
            this.writeLogs = writeLogs;
            return this;
        }

        public OfflineConfig build() {
            initEmptyFieldsWithDefaultValues();
            return new OfflineConfig(this);
        }

        private String formatUrl(String url){
            // Strips one trailing slash, so "a/b/" becomes "a/b". OfflineEngine can then cut this
            // base out of a request and keep a path that starts with a slash.
            if(url.endsWith("/")){
                return url.substring(0,url.length()-1);
            }else{
                return url;
            }
        }

        private void initEmptyFieldsWithDefaultValues() {
            // A null or empty cacheDir becomes filesDir/YTOffline, created with mkdirs if it is
            // missing; no other field gets a default.
            if (TextUtils.isEmpty(cacheDir)) {
                cacheDir = context.getFilesDir() + File.separator + DEFAULT_DIR_NAME;
                File file = new File(cacheDir);
                if(!file.exists()){
                    file.mkdirs();
                }
            }
        }
    }

}
