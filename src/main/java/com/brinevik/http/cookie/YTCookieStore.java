package com.brinevik.http.cookie;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Store of the HTTP client's cookies.
 */
public interface YTCookieStore {

    /**
     * Saves the cookies an answer from url set; a cookie replaces a stored one of the same
     * name, domain and path.
     */
    void add(HttpUrl url, List<Cookie> cookies);

    /**
     * The unexpired cookies to send with a request to url.
     */
    List<Cookie> get(HttpUrl url);

    /**
     * All unexpired cookies.
     */
    List<Cookie> getCookies();

    /**
     * Forgets every cookie.
     */
    void removeAll();
}
