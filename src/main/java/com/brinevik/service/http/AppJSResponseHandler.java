package com.brinevik.service.http;

/**
 * Handler for service calls made on behalf of H5 pages. No code of the app makes such a call, so
 * only the decrypt delegate that MyApplication sets is kept.
 */
public class AppJSResponseHandler {

    private static APPResponseDecryptDelegate decryptDelegate;

    /**
     * A later call replaces the earlier delegate.
     */
    public static void setDecryptDelegate(APPResponseDecryptDelegate delegate) {
        decryptDelegate = delegate;
    }
}
