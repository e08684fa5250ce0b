/*
 * Parses a successful GET DATA reply as a single BER tag-length-value item and keeps the value as
 * text; on failure value stays null.
 */
package com.brinevik.nfc.pboc.tech.rsp;

import com.brinevik.nfc.pboc.tech.ber.BerL;
import com.brinevik.nfc.pboc.tech.ber.BerT;
import com.brinevik.nfc.pboc.tech.ber.BerV;

/**
 *
 * @DESCRIP 获取数据响应包信息
 */
public class GetDataRsp extends Response {
    private String value;

    public GetDataRsp(byte[] sw, byte[] data) {
        super(sw, data);
        if (!isOkay()) {
            return;
        }
        BerT tag = new BerT();
        BerL len = new BerL();
        BerV value = new BerV();
        byte[] bytes = this.getBytes();
        // The tag and length reads share the offset loc, each returning where the next field
        // starts, so the order tag, length, value is required.
        int loc = 0;
        loc = tag.read(bytes, loc);// 读取tag
        loc = len.read(bytes, loc);// 读取长度
        // The value's byte count comes from the length field just read.
        value.read(bytes, loc, len.toInt());// 读取内容
        this.value = value.toString(); // 设置值
    }

    /**
     * 获取get data响应数据的实体信息
     *
     * @return
     */
    public String getValue() {
        return value;
    }

}
