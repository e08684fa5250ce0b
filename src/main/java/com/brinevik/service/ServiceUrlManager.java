package com.brinevik.service;

import java.io.File;

/**
 * Service Url统一管理
 *
 */
public class ServiceUrlManager {

    /**
     * Each base is empty until its setter runs, so the abs-url methods return relative paths
     * before then.
     */
    private static String SERVICE_BASE_URL = "";
    private static String RESOURCE_BASE_URL = "";
    private static String COLLECT_BASE_URL = "";

    /**
     * 获取Service Base Url.
     *
     * @return
     */
    public static String getServiceBaseUrl() {
        return SERVICE_BASE_URL;
    }

    /**
     * 设置Service Base Url.
     *
     * @param serviceBaseUrl
     */
    public static void setServiceBaseUrl(String serviceBaseUrl) {
        // Strips one trailing slash so that joining with a "/"-prefixed uri never doubles it; null
        // throws NullPointerException.
        ServiceUrlManager.SERVICE_BASE_URL = serviceBaseUrl.endsWith("/") ? serviceBaseUrl.substring(0,
                serviceBaseUrl.length() - 1) : serviceBaseUrl;
    }

    /**
     * 获取Resouces Base Url.
     *
     * @return
     */
    public static String getResourceBaseUrl() {
        return RESOURCE_BASE_URL;
    }

    /**
     * 设置Resouces Base Url.
     *
     * @param resouceBaseUrl
     */
    public static void setResourceBaseUrl(String resouceBaseUrl) {
        ServiceUrlManager.RESOURCE_BASE_URL = resouceBaseUrl.endsWith("/") ? resouceBaseUrl.substring(0,
                resouceBaseUrl.length() - 1) : resouceBaseUrl;
    }

    /**
     * @return the COLLECT_BASE_URL
     */
    public static String getCollectBaseUrl() {
        return COLLECT_BASE_URL;
    }

    /**
     * @param cOLLECT_BASE_URL the COLLECT_BASE_URL to set
     */
    public static void setCollectBaseUrl(String cOLLECT_BASE_URL) {
        COLLECT_BASE_URL = cOLLECT_BASE_URL.endsWith("/") ? cOLLECT_BASE_URL.substring(0,
                cOLLECT_BASE_URL.length() - 1) : cOLLECT_BASE_URL;
    }

    /**
     * 能获取到完整的Service url. 如:
     *<p>
     * String serviceUrl = ServiceUrlManager.getServiceAbsUrl("/account.action");</br>
     * returns: http://localhost:8080/account.action</br>
     *<p>
     * String host = ServiceUrlManager.getServiceAbsUrl("account.action");</br>
     * returns: http://localhost:8080/account.action</br>
     *<p>
     * String host = ServiceUrlManager.getServiceAbsUrl("http://www.bing.com");</br>
     * returns: http://www.bing.com</br>
     *
     * @param uri
     * @return
     */
    public static String getServiceAbsUrl(String uri) {
        String serviceAbsUrl = "";
        // Any uri beginning with "http" is returned unchanged, which already covers "https".
        if (uri.startsWith("http") || uri.startsWith("https")) {
            serviceAbsUrl = uri;
        } else {
            serviceAbsUrl = uri.startsWith("/") ? (ServiceUrlManager.getServiceBaseUrl() + uri)
                    : (ServiceUrlManager.getServiceBaseUrl() + File.separator + uri);
        }

        return serviceAbsUrl;
    }

    /**
     * 能获取到完整的Resource url. 如:
     *<p>
     * String resourceUrl = getResourceAbsUrl("/home.html");</br>
     * returns: http://localhost:8080/home.html</br>
     *<p>
     * String resourceUrl = getResourceAbsUrl("home.html");</br>
     * returns: http://localhost:8080/home.html</br>
     *
     * @param uri
     * @return
     */
    public static String getResourceAbsUrl(String uri) {
        String serviceAbsUrl = "";
        // Same joining rule as service urls, but there is no check for an absolute http uri.
        serviceAbsUrl = uri.startsWith("/") ? (ServiceUrlManager.getResourceBaseUrl() + uri)
                : (ServiceUrlManager.getResourceBaseUrl() + File.separator + uri);
        return serviceAbsUrl;
    }

    /**
     * 根据uri获取collectAbsUrl
     * 
     * @param uri
     * @return
     */
    public static String getCollectAbsUrl(String uri) {
        String BaseUrl = "";
        // Same joining rule against the collect base; a null uri throws NullPointerException.
        BaseUrl = uri.startsWith("/") ? (ServiceUrlManager.getCollectBaseUrl() + uri)
                : (ServiceUrlManager.getCollectBaseUrl() + File.separator + uri);
        return BaseUrl;
    }
}
