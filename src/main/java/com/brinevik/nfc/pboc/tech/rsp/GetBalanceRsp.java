/*
 * Converts a successful balance reply into a decimal amount; on failure balance stays 0.
 */
package com.brinevik.nfc.pboc.tech.rsp;

import com.brinevik.nfc.ByteUtil;

/**
 *
 *
 * @DESCRIP 获取电子现金余额响应信息
 */
public class GetBalanceRsp extends Response {
	double balance;// 获取到的余额。为true,则属性有效。

	public GetBalanceRsp(byte[] sw, byte[] data) {
		super(sw, data);
		if (isOkay()) {
			// The integer is in hundredths, so a value of 1234 gives 12.34.
			this.balance = ByteUtil.toInt(this.getBytes()) / 100d;
		}
	}

	/**
	 * 获取余额
	 *
	 * @return
	 */
	public double getBalance() {
		return balance;
	}


}
