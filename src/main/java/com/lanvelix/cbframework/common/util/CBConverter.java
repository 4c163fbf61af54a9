/*
 * Converts bytes to lowercase hex, and to and from Base64, using android.util.Base64.
 */
package com.lanvelix.cbframework.common.util;

import android.util.Base64;

public class CBConverter {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 字节数组转小写十六进制字符串
	 */
	public static String bytesToHex(byte[] data) {
		char[] chars = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The high nibble is written first; the mask is needed because >> sign-extends
			// negative bytes. For example, (byte)0xA5 becomes "a5".
			chars[i * 2] = HEX[(data[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX[data[i] & 0x0f];
		}
		return new String(chars);
	}

	/**
	 * Base64解码，忽略换行
	 */
	public static byte[] base64ToBytes(String base64) {
		return Base64.decode(base64, Base64.DEFAULT);
	}

	/**
	 * Base64编码，不换行
	 */
	public static String bytesToBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
