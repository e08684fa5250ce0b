/*
 * Lazily created singleton exposing three native byte-array routines; the static block loads the
 * YTKeyboard library when the class is first initialized, before any native call can run.
 */
package com.brinevik.android.widget.keyboard.crypto;

final class NativeCrypto {

    private static NativeCrypto instance;
    static NativeCrypto getInstance() {
        if (instance == null) {
            instance = new NativeCrypto();
        }
        return instance;
    }

    static {
        System.loadLibrary("YTKeyboard");
    }

    native byte[] genCipherKey(byte[] bytes);

    native byte[] cipherByKey(byte[] bytes, byte[] bytes1);

    native byte[] invCipherByKey(byte[] bytes, byte[] bytes1);
}
