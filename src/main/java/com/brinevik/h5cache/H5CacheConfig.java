/*
 * Builds a fixed set of HTML-cache settings through a fluent Builder. The setters record values,
 * then build() fills in defaults and passes the builder to the private constructor, which copies
 * each field. The check base URL feeds two derived endpoints: a version file and a numbered
 * resource-config pattern. Unless debug logs were requested, constructing a config turns logging
 * off through a static H5CacheLog call.
 */
package com.brinevik.h5cache;

import android.content.Context;
import android.text.TextUtils;

import com.brinevik.h5cache.utils.H5CacheLog;

import java.io.File;

/**
 * HTML缓存配置
 */
public class H5CacheConfig {

  /** 默认的文件存储目录名 */
  private static final String DEFAULT_DIR_NAME = "pnc_h5cache";

  /** 默认取得版本间隔时间 */
  private static final int DEFAULT_INTERVAL = 10 * 60 * 1000;

  /**
   * These fields are package-private and final, so code in this package reads them directly and
   * cannot change them after build().
   */
  final Context context;
  final String checkBaseUrl;
  final String downloadBaseUrl;
  final int checkInterval;
  final boolean preCache;
  final String cacheDir;

  private H5CacheConfig(Builder builder) {
    context = builder.context;
    checkBaseUrl = builder.checkBaseUrl;
    downloadBaseUrl = builder.downloadBaseUrl;
    checkInterval = builder.checkInterval;
    preCache = builder.preCache;
    cacheDir = builder.cacheDir;

    // writeLogs defaults to false, so any config built without writeDebugLogs(true), including
    // createDefault, calls closeLogs.
    if (!builder.writeLogs) {
      H5CacheLog.closeLogs();
    }
  }

  String getVersionUrl() {
    // If checkBaseUrl was never set, string concatenation yields "null/R.version".
    return checkBaseUrl + "/R.version";
  }
  String getResourceUrl() {
    // %d is filled by a format call, e.g. String.format(getResourceUrl(), 3) gives checkBaseUrl +
    // "/R/R.3.conf".
    return checkBaseUrl + "/R/R.%d.conf";
  }

  /**
   * 创建默认配置
   *
   * @param context This class keeps the {@code Context}.
   * @return default configuration
   */
  public static H5CacheConfig createDefault(Context context) {
    return new Builder(context).build();
  }

  /**
   * HTML缓存配置接口
   */
  public static class Builder {
    private Context context;
    private String downloadBaseUrl;
    private String checkBaseUrl;
    private String cacheDir;
    private int checkInterval = -1;
    private boolean preCache = false;

    private boolean writeLogs = false;

    public Builder(Context context) {
      // Only the application context is kept, and a null argument throws NullPointerException
      // here.
      this.context = context.getApplicationContext();
    }

    /**
     * 版本更新地址
     *
     * @param checkBaseUrl 版本更新地址
     * @return 配置接口实体
     */
    public Builder checkBaseUrl(String checkBaseUrl) {
      // The trailing slash is stripped so the appended "/R.version" does not produce "//".
      this.checkBaseUrl = formatUrl(checkBaseUrl);
      return this;
    }

    /**
     * 资源下载地址
     *
     * @param downloadBaseUrl 资源下载地址
     * @return 返回配置接口实体
     */
    public Builder downloadBaseUrl(String downloadBaseUrl) {
      this.downloadBaseUrl = formatUrl(downloadBaseUrl);
      return this;
    }

    /**
     * 存储地址
     *
     * @param cacheDir 地址
     * @return 配置接口实体
     */
    public Builder cacheDir(String cacheDir) {
      this.cacheDir = cacheDir;
      return this;
    }

    /**
     * 版本更新间隔时间
     *
     * @param checkInterval 更新间隔
     * @return 返回当前接口实体
     */
    public Builder checkInterval(int checkInterval) {
      this.checkInterval = checkInterval;
      return this;
    }

    /**
     * 是否预缓存
     *
     * @param preCache 是否
     * @return 当前接口实体
     */
    public Builder preCache(boolean preCache) {
      this.preCache = preCache;
      return this;
    }

    /**
     * Method that enable logging debug from HTML cache.
     *
     * @param writeLogs 是否日志
     * @return 配置接口实体
     */
    public Builder writeDebugLogs(boolean writeLogs) {
      this.writeLogs = writeLogs;
      return this;
    }

    /**
     * 构建实例
     *
     * @return 构建实例
     */
    public H5CacheConfig build() {
      // Defaults are applied first so the constructor never copies the unset -1 interval or an
      // empty cacheDir.
      initEmptyFieldsWithDefaultValues();
      return new H5CacheConfig(this);
    }

    private String formatUrl(String url) {
      return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private void initEmptyFieldsWithDefaultValues() {
      // Any value under 60000 ms, including the unset -1, becomes 600000 ms; e.g. 30000 is
      // replaced, while 90000 is kept.
      if (checkInterval < 1 * 60 * 1000) {
        checkInterval = DEFAULT_INTERVAL;
      }
      // Only the default directory under getFilesDir() is created here; a caller-supplied cacheDir
      // is used as given, and the mkdirs result is ignored.
      if (TextUtils.isEmpty(cacheDir)) {
        cacheDir = context.getFilesDir() + File.separator + DEFAULT_DIR_NAME;
        File file = new File(cacheDir);
        if (!file.exists()) {
          file.mkdirs();
        }
      }
    }

  }

}
