/*
 * Receives an authentication outcome: an error with a message, a failure, or a success.
 */
package com.brinevik.fingerprint;

public interface AuthenticateResultCallback {
    void onAuthenticationError(String msg);
    void onAuthenticationFailed();
    void onAuthenticationSucceeded();
}
