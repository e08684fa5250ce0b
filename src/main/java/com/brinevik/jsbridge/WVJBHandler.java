package com.brinevik.jsbridge;

/**
 * A native handler the page calls by name through the bridge.
 */
public interface WVJBHandler {

    /**
     * @param data the message data sent by the page (JSON text, or a plain string)
     * @param cb   answers the page by calling one of its functions
     */
    void handler(String data, WVJBResponseCallback cb);
}
