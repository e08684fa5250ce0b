package com.brinevik.android.widget.keyboard.util;

import org.apache.commons.codec.binary.Base64;

/**
 * 自定义的Base64编码/解码工具类
 */
public class Base64Util2 {

	/**
	 * BASE64编码
	 * @param input	要编码的数据
	 * @return	编码后的字符串
	 */
	public static String encodeBase64(byte[] input) {
		Base64 base64 = new Base64();
		byte[] encoded=base64.encode(input);
	    // The encoded bytes are turned into text with the platform default charset.
	    return new String(encoded);
	}

	/**
	 * BASE64解码
	 * @param input	要解码的字符串
	 * @return	解码后的数据
	 */
	public static byte[] decodeBase64(String input) {
		Base64 base64 = new Base64();
	    // The input string is read with the platform default charset before it is decoded.
	    return base64.decode(input.getBytes());
	}

}
