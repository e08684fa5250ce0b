package com.brinevik.http;

import com.brinevik.http.cookie.HasCookieStore;
import com.brinevik.http.cookie.YTCookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie jar that keeps the cookies of answers in a {@link YTCookieStore} and sends the matching
 * ones with each request.
 */
public class YTCookieJar implements CookieJar, HasCookieStore {

    private final YTCookieStore cookieStore;

    public YTCookieJar(YTCookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // OkHttp calls this with each answer's cookies. Replacement and expiry rules belong to the
        // store.
        cookieStore.add(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // OkHttp needs a list here, empty when nothing matches. MemoryCookieStore always returns a
        // new one.
        return cookieStore.get(url);
    }

    @Override
    public YTCookieStore getCookieStore() {
        return cookieStore;
    }
}
