package com.brinevik.service.http;

/**
 * Lets the app plug in how encrypted response text is decrypted with a given key.
 */
public interface APPResponseDecryptDelegate {

    /**
     * 解密
     *
     * @param sencDecryptStr
     * @param keyDecrypt     解密密钥
     * @return
     */
    String getDecryptString(String sencDecryptStr, String keyDecrypt);
}
