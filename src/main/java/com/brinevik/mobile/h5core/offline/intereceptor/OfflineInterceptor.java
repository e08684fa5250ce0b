/*
 * Serves WebView resource requests from locally installed offline packages. loadUrl strips the
 * query string and checks the rest of the URL against the optional regex filter list. If the URL
 * passes, it asks the engine for a stream and wraps it in a WebResourceResponse, with the MIME
 * type looked up from the file extension. A null result means no local copy was served, and this
 * is logged when the engine has no file.
 */
package com.brinevik.mobile.h5core.offline.intereceptor;

import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.brinevik.h5cache.intereceptor.H5CacheInterceptor;
import com.brinevik.mobile.h5core.offline.OfflineEngine;
import com.brinevik.mobile.h5core.offline.utils.OfflineLog;

import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 离线包资源拦截器
 */
public class OfflineInterceptor implements H5CacheInterceptor {

    /**
     * 离线包引擎
     */
    final OfflineEngine mEngine;

    /**
     * 需要拦截资源的规则
     */
    private List<String> urlInterceptRegexFilters = null;

    public OfflineInterceptor(OfflineEngine engine) {
        this.mEngine = engine;
    }

    /**
     * 设置URL拦截正则表达式过滤器
     */
    public void setUrlInterceptRegexFilters(List<String> filters) {
        // The list is stored by reference, not copied. Later changes the caller makes to it change
        // which URLs are intercepted.
        this.urlInterceptRegexFilters = filters;
    }

    public void clearUrlInterceptRegexFilters() {
        // Returns to the default state, in which every URL is intercepted.
        this.urlInterceptRegexFilters = null;
    }

    @Override
    public WebResourceResponse loadUrl(String url) {
        WebResourceResponse response = null;
        // Only the part before the first '?' is matched and looked up, so 'app/main.js?v=3' and
        // 'app/main.js' resolve to the same resource.
        url = getResourceBaseUrl(url);
        if (isInterceptResource(url)) {
            response = loadResourceResponse(url);
        }

        return response;
    }

    /**
     * 取得资源路径（不带参数）
     */
    private String getResourceBaseUrl(String url) {
        // When the URL has no '?', split returns the whole string as element 0.
        return url.split("\\?")[0];
    }

    /**
     * 生成拦截所需的返回值
     */
    private WebResourceResponse loadResourceResponse(final String url) {
        WebResourceResponse resp = null;
        InputStream resourceData = mEngine.loadResource(url);
        if (resourceData != null) {
            // The charset is fixed at UTF-8 whatever the file type.
            resp = new WebResourceResponse(getMimeType(url.toString()), "UTF-8", resourceData);
        } else {
            OfflineLog.d("OfflineLog", "[intercept] 本地缓存文件不存在，远程加载 [%s]", url);
        }
        return resp;
    }

    /**
     * 检查资源是否需要拦截
     */
    private boolean isInterceptResource(String url){
        // With no filter list set, every URL is intercepted.
        if(urlInterceptRegexFilters == null) return true;

        boolean isIntercept = false;
        for(int i=0; i < urlInterceptRegexFilters.size(); i++){
            String regexPattern = urlInterceptRegexFilters.get(i);
            // Pattern.matches needs the whole URL to match, not just a substring. The pattern is
            // compiled again on each call.
            if(Pattern.matches(regexPattern, url)){
                isIntercept = true;
            }
        }

        return isIntercept;
    }

    /**
     * 加载mimeType
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // If the extension is not in the platform map, type stays null and the response is
            // built without a MIME type.
            type = mime.getMimeTypeFromExtension(extension);
        }

        return type;
    }

}
