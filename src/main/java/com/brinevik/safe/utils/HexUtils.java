/*
 * Converts between byte arrays and hex text: bytes2Hex writes two uppercase digits per byte, and
 * hex2bytes reads digit pairs back in either case.
 */
package com.brinevik.safe.utils;

public class HexUtils {

	/**
	 * byte数组转化成十六进制字符串
	 * 
	 * @param sourceBytes
	 * @return 16进制格式的字符串
	 */
	public static String bytes2Hex(byte[] sourceBytes) {

		int N = sourceBytes.length;
		byte[] hexBytes = new byte[2 * N];
		for (int i = 0; i < N; i++) {
			int v = 0;
			// Adding 256 gives the unsigned value, e.g. -1 becomes 255, which splits into d=15 and
			// r=15 and is written as FF.
			if (sourceBytes[i] < 0) {
				v = sourceBytes[i] + 256;
			} else {
				v = sourceBytes[i];
			}

			int d = v / 16;
			int r = v % 16;
			if (d < 10) {
				hexBytes[2 * i] = (byte) (d + 48);
			} else {
				hexBytes[2 * i] = (byte) (d - 10 + 'A');
			}
			if (r < 10) {
				hexBytes[2 * i + 1] = (byte) (r + 48);
			} else {
				hexBytes[2 * i + 1] = (byte) (r - 10 + 'A');
			}
		}

		return new String(hexBytes);
	}

	/**
	 * 16进制的字符串转化成byte数组(长度必须为偶数)
	 * 
	 * @param sourceBytes
	 * @return byte数组
	 */
	public static byte[] hex2bytes(String sourceBytes) {

		try {
			// An odd length prints a stack trace and returns null instead of throwing to the
			// caller.
			if (sourceBytes.length() % 2 != 0) {
				throw new IllegalArgumentException("字符串长度是奇数");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
		int byteLen = sourceBytes.length() / 2;
		byte[] hexBytes = new byte[byteLen];
		for (int i = 0; i < byteLen; i++) {
			char d = sourceBytes.charAt(2 * i);
			char r = sourceBytes.charAt(2 * i + 1);

			if (d >= 'a') {// 小写英文字母 -'a'+'A' 变成大写
				d -= 'a' - 'A';
			}
			if (d >= 'A') {// 大写英文字母 -'A'+10 变成数值
				d -= 'A' - 10;
			} else {// 0-9 -'0' 变成数值
				d -= '0';
			}

			if (r >= 'a') {// 小写英文字母 -'a'+'A' 变成大写
				r -= 'a' - 'A';
			}
			if (r >= 'A') {// 大写英文字母 -'A'+10 变成数值
				r -= 'A' - 10;
			} else {// 0-9 -'0' 变成数值
				r -= '0';
			}
			// E.g. "7f" gives d=7 and r=15, so 7*16+15=127; "ff" gives 255, which the byte cast
			// stores as -1.
			d = (char) (d * 16 + r);
			hexBytes[i] = (byte) d;
		}

		return hexBytes;
	}

}
