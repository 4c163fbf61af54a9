/*
 * Computes SHA-1 digests over a byte array or over a whole stream. The type argument selects the
 * algorithm; TYPE_SHA1 is the only one known, and any other value raises NoSuchAlgorithmException.
 */
package com.lanvelix.cbframework.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CBHash {

	/**
	 * 哈希类型：SHA-1
	 */
	public static final int TYPE_SHA1 = 1;

	private static MessageDigest getDigest(int type) throws NoSuchAlgorithmException {
		if (type == TYPE_SHA1) {
			return MessageDigest.getInstance("SHA-1");
		}
		throw new NoSuchAlgorithmException("hash type " + type);
	}

	public static byte[] getHashByBytes(int type, byte[] data) throws NoSuchAlgorithmException {
		return getDigest(type).digest(data);
	}

	public static byte[] getHashByInputStream(int type, InputStream inputStream) throws NoSuchAlgorithmException, IOException {
		MessageDigest digest = getDigest(type);
		byte[] buffer = new byte[4096];
		int count;
		// Reads in 4 KB chunks until read returns -1; the stream is left open at its end.
		while ((count = inputStream.read(buffer)) != -1) {
			digest.update(buffer, 0, count);
		}
		return digest.digest();
	}
}
