/*
 * An empty class with no fields or methods, carrying no state.
 */
package com.brinevik.fingerprint;

public class CryptoObject {
}
