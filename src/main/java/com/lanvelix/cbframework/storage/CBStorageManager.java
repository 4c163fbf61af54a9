/*
 * Static access to one private storage instance, created on first use, that all reads and puts go
 * through.
 */
package com.lanvelix.cbframework.storage;

/**
 * 存储管理：应用内部的加密键值存储（{@link CBPrivateStorage}）
 */
public class CBStorageManager {

	private static CBPrivateStorage privateStorage;

	/**
	 * 读取已保存的数据
	 */
	public static synchronized void initialization() {
		// Always builds a new instance, replacing any that getStorage made earlier.
		privateStorage = new CBPrivateStorage();
	}

	private static synchronized CBPrivateStorage getStorage() {
		if (privateStorage == null) {
			privateStorage = new CBPrivateStorage();
		}
		return privateStorage;
	}

	public static boolean getBoolean(String name) {
		return getStorage().getBoolean(name);
	}

	public static String getString(String name) {
		return getStorage().getString(name);
	}

	public static boolean put(String name, Object value) {
		return getStorage().put(name, value);
	}
}
