/*
 * Lazily creates one shared NativeCrypto and forwards its key-generation, encrypt and decrypt
 * calls to native methods in yt_safe, which loads when the class is initialised.
 */
package com.brinevik.safe.encrypt;

public class NativeCrypto {

    public enum KeyLength {
        key_16, key_24, key_32
    }

    public static NativeCrypto crypto;

    public static NativeCrypto getInstance() {
        if (crypto == null) {
            crypto = new NativeCrypto();
        }
        return crypto;
    }

    /**
     * str.getBytes() uses the platform default charset, so the derived key depends on it.
     */
    public byte[] genCipherKey(String str) {
        // The wrappers call through the static crypto field rather than this, so getInstance()
        // must run first, or crypto is null and the call throws NullPointerException.
        return crypto.genCipherKey(str.getBytes());
    }

    public byte[] encrypt(byte[] buf) {
        return crypto.cipher(buf);
    }

    public byte[] decrypt(byte[] buf) {
        return crypto.invCipher(buf);
    }

    /**
     * The two-argument forms pass the caller's key to the native side, while the one-argument
     * forms pass none.
     */
    public byte[] encrypt(byte[] buf, byte[] key) {
        return crypto.cipherByKey(buf, key);
    }

    public byte[] decrypt(byte[] buf, byte[] key) {
        return crypto.invCipherByKey(buf, key);
    }

    private native byte[] genCipherKey(byte[] buf);

    private native byte[] cipher(byte[] buf);

    private native byte[] invCipher(byte[] buf);

    private native byte[] cipherByKey(byte[] buf, byte[] key);

    private native byte[] invCipherByKey(byte[] buf, byte[] key);


    /**
     * JNI调用 获取key
     * @return
     */
    public native byte[] getDefaultKey();

    static {
        System.loadLibrary("yt_safe");
    }
}
