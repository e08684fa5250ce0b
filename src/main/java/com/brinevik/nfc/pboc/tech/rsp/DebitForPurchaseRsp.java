/*
 * Splits a successful purchase reply body into a TAC and a MAC2, both kept as hex strings; on a
 * failed status both stay null.
 */
package com.brinevik.nfc.pboc.tech.rsp;

import com.brinevik.nfc.ByteUtil;

/**
 *
 * @DESCRIP 消费-基金，查询余额-电子现金响应信息
 */
public class DebitForPurchaseRsp extends Response {
    private String tac; // 交易认证码。为true,则属性有效。
    private String mac2;// mac2。为true,则属性有效。

    public DebitForPurchaseRsp(byte[] sw, byte[] data) {
        super(sw, data);
        if (isOkay()) {
            String str = ByteUtil.bytes2HexString(this.getBytes());
            // The first 8 hex characters (4 bytes) are the TAC and the remainder is MAC2; a body
            // shorter than 4 bytes makes substring throw.
            this.tac = str.substring(0, 8);
            this.mac2 = str.substring(8);
        }
    }

    /**
     * 获取交易认证码
     *
     * @return
     */
    public String getTac() {
        return tac;
    }

    /**
     * 获取mac2码
     *
     * @return
     */
    public String getMac2() {
        return mac2;
    }



}
