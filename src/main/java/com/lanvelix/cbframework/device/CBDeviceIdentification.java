/*
 * Gives device identifiers: the wlan0 MAC address as lowercase hex, and ANDROID_ID in place of an
 * IMEI. Both fall back to a fixed value instead of returning null.
 */
package com.lanvelix.cbframework.device;

import android.provider.Settings;

import com.lanvelix.cbframework.CBFramework;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备标识
 */
public class CBDeviceIdentification {

	/**
	 * 系统不提供MAC地址时使用的值
	 */
	private static final String DEFAULT_MAC = "02:00:00:00:00:00";

	/**
	 * 返回wlan0的MAC地址（aa:bb:cc:dd:ee:ff），取不到时返回02:00:00:00:00:00，不为null
	 */
	public static String getLocalMacAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				// Only the interface named wlan0 (case-insensitive) is considered; all others are
				// skipped.
				if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
					continue;
				}
				byte[] address = networkInterface.getHardwareAddress();
				if (address == null || address.length == 0) {
					// A wlan0 interface with no hardware address ends the search and falls through
					// to DEFAULT_MAC.
					break;
				}
				StringBuilder builder = new StringBuilder();
				for (byte b : address) {
					if (builder.length() > 0) {
						builder.append(':');
					}
					// Each byte becomes two lowercase hex digits; & 0xff prevents sign extension
					// for bytes above 0x7f.
					builder.append(String.format("%02x", b & 0xff));
				}
				return builder.toString();
			}
		} catch (Exception e) {
		}
		// Also reached when enumerating interfaces throws, because the empty catch above falls
		// through to this line.
		return DEFAULT_MAC;
	}

	/**
	 * 设备号：应用无权读取IMEI，使用ANDROID_ID；取不到时返回""
	 */
	public static String getIMEI() {
		String id = null;
		try {
			id = Settings.Secure.getString(CBFramework.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		// A null ID, or a failed lookup, gives "".
		return id == null ? "" : id;
	}
}
