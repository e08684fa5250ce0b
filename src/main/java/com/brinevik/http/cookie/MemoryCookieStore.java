/*
 * Keeps cookies in one list, and every public method holds the instance lock. add replaces stored
 * cookies with the same name, domain and path. get and getCookies first purge expired cookies,
 * then return a new list, so callers never hold the live store.
 */
package com.brinevik.http.cookie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * In-memory cookie store, lost when the process ends. Honours expiry, domain and path
 * (through {@link Cookie#matches(HttpUrl)}).
 */
public class MemoryCookieStore implements YTCookieStore {

    private final List<Cookie> cookies = new ArrayList<Cookie>();

    @Override
    public synchronized void add(HttpUrl url, List<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            // Removes every stored cookie with the same name, domain and path before the new one
            // is considered, so stored duplicates are removed as well.
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            // A cookie that is already expired only deletes the stored one.
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                // Session cookies carry a far-future expiresAt in OkHttp, so they pass this check
                // and are kept.
                cookies.add(cookie);
            }
        }
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl url) {
        removeExpired();
        List<Cookie> result = new ArrayList<Cookie>();
        for (Cookie cookie : cookies) {
            // Cookie.matches checks domain, path and the secure flag against the request URL.
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        removeExpired();
        return new ArrayList<Cookie>(cookies);
    }

    @Override
    public synchronized void removeAll() {
        cookies.clear();
    }

    /**
     * Only called from synchronized methods, so the list is changed under the lock.
     */
    private void removeExpired() {
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = cookies.iterator();
        while (it.hasNext()) {
            // A cookie expiring exactly now counts as expired, consistent with add keeping only
            // expiresAt greater than now.
            if (it.next().expiresAt() <= now) {
                it.remove();
            }
        }
    }
}
