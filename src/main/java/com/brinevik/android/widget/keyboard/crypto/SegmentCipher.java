package com.brinevik.android.widget.keyboard.crypto;

/**
 * 输入值加密处理接口定义
 */
public interface SegmentCipher {

    /**
     * 返回密钥
     */
    String getKey();

    /**
     * 解密分段的输入值
     *
     * @param value 分段加密的输入值
     * @param segmentCnt 分段数
     * @param key 密钥
     */
    String decryptSegments(String value, int segmentCnt, String key);

    /**
     * 清除最后一段输入
     *
     * @param value 分段加密的输入值
     * @param key 密钥
     */
    String trimLastSegment(String value, String key);

    /**
     * 追加一段加密后的输入
     *
     * @param value 分段加密的输入值
     * @param prefix 新输入的内容
     * @param key 密钥
     */
    String appendSegment(String value, String prefix, String key);
}
