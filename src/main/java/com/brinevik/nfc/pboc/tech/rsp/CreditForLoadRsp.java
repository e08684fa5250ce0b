/*
 * Wraps a card's reply to a load request; when isOkay() passes, the whole response body becomes
 * the hex transaction authentication code, otherwise tac stays null.
 */
package com.brinevik.nfc.pboc.tech.rsp;

import com.brinevik.nfc.ByteUtil;

/**
 *
 * @DESCRIP 圈存-基金，存款-电子现金响应信息
 */
public class CreditForLoadRsp extends Response {
    private String tac;// 交易认证码。为true,则属性有效。

    public CreditForLoadRsp(byte[] sw, byte[] data) {
        super(sw, data);
        if (isOkay()) {
            this.tac = ByteUtil.bytes2HexString(this.getBytes());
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

}
