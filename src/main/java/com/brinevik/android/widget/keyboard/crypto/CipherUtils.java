package com.brinevik.android.widget.keyboard.crypto;

import com.brinevik.android.widget.keyboard.util.Base64Util2;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

/**
 * Segment cipher helpers over the native keyboard crypto (libYTKeyboard).
 * Keys and segments travel as Base64 text, so they never contain the 0x1F segment
 * separator or the 0x1D token separator used by the input buffers.
 */
public final class CipherUtils {

    private static final String CHARSET = "UTF-8";
    private static final SecureRandom RANDOM = new SecureRandom();

    private CipherUtils() {
    }

    /**
     * 生成一个新的会话密钥（Base64）
     */
    public static String getKey() {
        // A fresh 16-byte random seed goes to the native generator on every call.
        byte[] seed = new byte[16];
        RANDOM.nextBytes(seed);
        return Base64Util2.encodeBase64(NativeCrypto.getInstance().genCipherKey(seed));
    }

    /**
     * 加密一段输入，返回 Base64 密文
     */
    public static String encrypt(String plain, String key) {
        try {
            // UTF-8 is used both here and in decrypt, so decrypt gives back the same characters.
            byte[] cipher = NativeCrypto.getInstance().cipherByKey(plain.getBytes(CHARSET),
                    Base64Util2.decodeBase64(key));
            return Base64Util2.encodeBase64(cipher);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 解密一段 Base64 密文
     */
    public static String decrypt(String seg, String key) {
        try {
            byte[] plain = NativeCrypto.getInstance().invCipherByKey(Base64Util2.decodeBase64(seg),
                    Base64Util2.decodeBase64(key));
            return new String(plain, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
