/*
 * Single shared instance: every caller types into the same buffer, so reset must run before a new
 * input. All methods lock the instance.
 */
package com.lanvelix.cbframework.securitykeyboard.impl;

import com.lanvelix.cbframework.common.security.CB3Des;
import com.lanvelix.cbframework.common.util.CBConverter;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.securitykeyboard.CBInputEncryptor;
import com.lanvelix.cbframework.security.CBClientKeyStore;

import java.nio.charset.Charset;

/**
 * 默认输入加密器: keeps the typed characters and gives them 3DES-encrypted with the client's
 * "html" key, Base64-encoded. Nothing typed gives "".
 */
public enum CBDefaultInputEncryptor implements CBInputEncryptor {
	INSTANCE;

	private final StringBuilder input = new StringBuilder();

	@Override
	public synchronized void reset() {
		input.setLength(0);
	}

	@Override
	public synchronized void input(char c) {
		input.append(c);
	}

	@Override
	public synchronized void delete() {
		// Deleting with nothing typed does nothing.
		if (input.length() > 0) {
			input.setLength(input.length() - 1);
		}
	}

	@Override
	public synchronized String getValue() {
		if (input.length() == 0) {
			return "";
		}
		try {
			// Encrypts the whole buffer again on each call, so the result matches the current
			// input. Any exception, such as from the key lookup or cipher, is logged and gives an
			// empty string.
			byte[] key = CBClientKeyStore.INSTANCE.getEncryptKey("html");
			return CBConverter.bytesToBase64(CB3Des.encrypt(input.toString().getBytes(Charset.forName("UTF-8")), key));
		} catch (Exception e) {
			CBLogger.t(e);
			return "";
		}
	}
}
