/*
 * Base for encrypted key-value stores. data is the in-memory JSON that a subclass loads and saves
 * in commit, and encrypt and decrypt give subclasses in this package the 3DES cipher with a
 * device-bound key. Reads and put lock the instance.
 */
package com.lanvelix.cbframework.storage;

import android.app.Application;
import android.provider.Settings;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.common.security.CB3Des;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;

/**
 * 加密存储：键值数据保存在data中，由子类决定存放位置；加密为3DES，密钥由应用包名和设备ID导出
 */
public abstract class CBSecurityStorage {

	protected JSONObject data;

	private byte[] key;

	/**
	 * 24字节3DES密钥：SHA-1(包名|ANDROID_ID)的20字节加其前4字节
	 */
	private synchronized byte[] getKey() throws Exception {
		// Derived once and cached; a different package name or ANDROID_ID gives a different key.
		if (key == null) {
			Application application = CBFramework.getApplication();
			String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
			byte[] hash = MessageDigest.getInstance("SHA-1").digest((application.getPackageName() + "|" + androidId).getBytes("UTF-8"));
			byte[] desKey = new byte[24];
			System.arraycopy(hash, 0, desKey, 0, 20);
			System.arraycopy(hash, 0, desKey, 20, 4);
			key = desKey;
		}
		return key;
	}

	byte[] encrypt(byte[] plain) throws Exception {
		return CB3Des.encrypt(plain, getKey());
	}

	byte[] decrypt(byte[] encrypted) throws Exception {
		return CB3Des.decrypt(encrypted, getKey());
	}

	/**
	 * 保存data
	 */
	public abstract boolean commit();

	public synchronized boolean getBoolean(String name) {
		// Missing or non-boolean values give false.
		return data.optBoolean(name, false);
	}

	public synchronized String getString(String name) {
		// Missing keys and JSON null both give null; other values come back as text, e.g. 5 as
		// "5".
		return data.isNull(name) ? null : data.optString(name);
	}

	/**
	 * 写入值（value为null时删除）并保存
	 */
	public synchronized boolean put(String name, Object value) {
		try {
			// A JSONException, e.g. for a NaN number, returns false without commit and leaves data
			// as it was.
			data.put(name, value);
		} catch (JSONException e) {
			return false;
		}
		return commit();
	}
}
