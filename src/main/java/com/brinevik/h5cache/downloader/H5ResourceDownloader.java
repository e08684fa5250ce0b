package com.brinevik.h5cache.downloader;

import com.brinevik.h5cache.H5Const;
import com.brinevik.h5cache.utils.H5CacheLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one cache resource from the server. Blocking: call it from a worker thread.
 */
public class H5ResourceDownloader {

    /**
     * GETs the url and returns the body stream (the caller closes it), or null on any failure or a
     * status other than 200.
     */
    public InputStream loadFromServer(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 10 s, so a stalled server ends in null
            // rather than a hung thread.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            if (conn.getResponseCode() == 200) {
                // The connection stays open while the caller reads; closing the stream ends it.
                return conn.getInputStream();
            }
            H5CacheLog.e(H5Const.LOG_TAG, "[download] 资源下载失败 [%s] HTTP %d", url, conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            H5CacheLog.e(H5Const.LOG_TAG, "[download] 资源下载失败 [%s] %s", url, e.getMessage());
        }
        return null;
    }
}
