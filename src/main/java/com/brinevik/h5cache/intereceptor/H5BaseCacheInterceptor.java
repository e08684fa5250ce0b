/*
 * Decides for each WebView request URL whether to answer it from the cache. loadUrl strips the
 * query string, tests the rest against the configured regex list, and on any match asks
 * H5CacheService for a stream, wrapping it in a WebResourceResponse whose MIME type comes from the
 * URL extension. It returns null when no list is set, nothing matches, or no stream comes back.
 */
package com.brinevik.h5cache.intereceptor;

import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.brinevik.h5cache.H5CacheService;

import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 资源缓存拦截器
 *
 */
public class H5BaseCacheInterceptor implements H5CacheInterceptor {

    /**
     * Each pattern matches a dot followed by the extension letters in any case, anywhere in the
     * URL; "/app.json" matches REGEX_URL_JS because the trailing ".*" allows "on".
     */
    public static final String REGEX_URL_HTML = ".*\\.[h|H][t|T][m|M][l|L].*";
    public static final String REGEX_URL_JS = ".*\\.[j|J][s|S].*";
    public static final String REGEX_URL_CSS = ".*\\.[c|C][s|S][s|S].*";
    public static final String REGEX_URL_PNG = ".*\\.[p|P][n|N][g|G].*";
    public static final String REGEX_URL_JPG = ".*\\.[j|J][p|P][g|G].*";
    public static final String REGEX_URL_TTF = ".*\\.[t|T][t|T][f|F].*";

    /**
     * Null means nothing is intercepted; the setter keeps the caller's list itself, so later
     * changes to that list change matching.
     */
    private List<String> urlInterceptRegexFilters = null;

    public void setUrlInterceptRegexFilters(List<String> filters) {
        urlInterceptRegexFilters = filters;
    }

    public void clearUrlInterceptRegexFilters() {
        urlInterceptRegexFilters = null;
    }

    /**
     * 按正则拦截规则 拦截请求
     *
     * @param url
     * @return
     */
    @Override
    public WebResourceResponse loadUrl(String url) {
        String resourceBaseUrl = getResourceBaseUrl(url);
        if (isInterceptResource(resourceBaseUrl)) {
            return loadResourceResponse(resourceBaseUrl);
        }

        return null;
    }

    /**
     * 获取基本资源链接，去除URL参数
     *
     * @param url
     * @return
     */
    private String getResourceBaseUrl(String url) {
        // 访问参数会导致无法拦截到底层文件，因此分割截取
        String resourceBaseUrl = url.split("\\?")[0];
        return resourceBaseUrl;
    }

    /**
     * 从本地磁盘缓存拦截 Url对应数据流
     *
     * @param resourceBaseUrl 资源链接
     * @return
     */
    private WebResourceResponse loadResourceResponse(String resourceBaseUrl) {
        WebResourceResponse response = null;
        InputStream resInputStream = H5CacheService.getInstance().loadResource(resourceBaseUrl);

        if (resInputStream == null) {
            return response;
        }

        String mimeType = getMimeType(resourceBaseUrl);
        // The charset is always "UTF-8", even for images; mimeType is null when the extension is
        // unknown.
        response = new WebResourceResponse(mimeType, "UTF-8", resInputStream);
        return response;
    }

    /**
     * 判断是否为需要拦截的资源
     *
     * @param resourceBaseUrl 资源链接
     * @return
     */
    private boolean isInterceptResource(String resourceBaseUrl) {
        boolean isIntercept = false;
        if (urlInterceptRegexFilters == null) {
            return isIntercept;
        }

        // 任一拦截规则匹配即拦截
        for (int index = 0; index < urlInterceptRegexFilters.size(); index++) {
            // Pattern.matches needs the whole URL to match, which the leading and trailing ".*" of
            // the built-in patterns allow.
            if (Pattern.matches(urlInterceptRegexFilters.get(index), resourceBaseUrl)) {
                isIntercept = true;
            }
        }

        return isIntercept;
    }

    /**
     * 根据链接后缀生成对应的mimeType
     *
     * @param url url路径
     * @return mimeType
     */
    private String getMimeType(String url) {
        String suffix = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = null;
        if (suffix != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        }

        return mimeType;
    }
}
