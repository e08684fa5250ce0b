package com.brinevik.http.cookie;

/**
 * Implemented by cookie jars that expose their store.
 */
public interface HasCookieStore {
    /**
     * YTCookieJar returns the store it reads and writes, so removeAll on it clears what later
     * requests send.
     */
    YTCookieStore getCookieStore();
}
