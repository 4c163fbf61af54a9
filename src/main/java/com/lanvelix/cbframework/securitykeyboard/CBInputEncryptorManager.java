package com.lanvelix.cbframework.securitykeyboard;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入加密器管理: encryptors by name.
 */
public class CBInputEncryptorManager {

	private static final Map<String, CBInputEncryptor> encryptors = new HashMap<String, CBInputEncryptor>();

	private CBInputEncryptorManager() {
	}

	public static synchronized void registEncryptor(String name, CBInputEncryptor encryptor) {
		encryptors.put(name, encryptor);
	}

	/**
	 * Returns null for a null name or one never registered (e.g. "false"), which means no
	 * encryption.
	 */
	public static synchronized CBInputEncryptor getEncrypterInstance(String name) {
		if (name == null) {
			return null;
		}
		return encryptors.get(name);
	}
}
