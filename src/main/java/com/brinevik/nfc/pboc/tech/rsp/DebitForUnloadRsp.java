/*
 * Keeps a successful unload reply body as the MAC3 hex string; mac3 stays null when the status
 * check fails.
 */
package com.brinevik.nfc.pboc.tech.rsp;

import com.brinevik.nfc.ByteUtil;

/**
 * @DESCRIP 圈提-基金，圈存撤销-电子现金响应信息
 */
public class DebitForUnloadRsp extends Response {
    private String mac3; // mac3。为true,则属性有效。

    public DebitForUnloadRsp(byte[] sw, byte[] data) {
        super(sw, data);
        if (isOkay()) {
            this.mac3 = ByteUtil.bytes2HexString(this.getBytes());
        }
    }

    public String getMac3() {
        return mac3;
    }
}
