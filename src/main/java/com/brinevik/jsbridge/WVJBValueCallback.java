package com.brinevik.jsbridge;

/**
 * Receives a value the page returns through a ytscheme://return/... URL.
 */
public interface WVJBValueCallback {

    /**
     * The value arrives as a String; any structure inside it is for the implementer to parse.
     */
    void onReceiveValue(String value);
}
