/*
 * Base64-encodes bytes into an ASCII byte array with no line breaks, and rejects null with a
 * CBInvalidParameterException coded "data is null".
 */
package com.lanvelix.cbframework.common.util;

import android.util.Base64;

import com.lanvelix.cbframework.common.exception.CBInvalidParameterException;

public class CBBase64 {

	/**
	 * Base64编码（不换行），与{@link CBConverter#bytesToBase64(byte[])}相同，返回字节
	 */
	public static byte[] encode(byte[] data) throws CBInvalidParameterException {
		if (data == null) {
			throw new CBInvalidParameterException("data is null");
		}
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
