/*
 * Turns byte version codes into dotted decimal strings and compares version strings segment by
 * segment, returning only -1, 0 or 1.
 */
package com.lanvelix.cbframework.common.util;

/**
 * 版本号：6字节版本代码，写作"b0.b1.b2.b3.b4.b5"（十进制）
 */
public class CBVersionCodeUtil {

	/**
	 * 版本代码转为版本字符串
	 */
	public static String getVersionString(byte[] code) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < code.length; i++) {
			if (i > 0) {
				builder.append('.');
			}
			// & 0xff makes each byte unsigned (0 to 255), so {1, 0, (byte)200} gives "1.0.200".
			builder.append(code[i] & 0xff);
		}
		return builder.toString();
	}

	/**
	 * 比较版本代码与版本字符串，大于0表示版本代码较新
	 */
	public static int compareVersionCode(byte[] code, String version) {
		return compareVersionCode(getVersionString(code), version);
	}

	/**
	 * 逐段比较两个版本字符串，大于0表示第一个较新；空版本最旧
	 */
	public static int compareVersionCode(String first, String second) {
		boolean firstEmpty = CBStringUtil.isEmpty(first);
		boolean secondEmpty = CBStringUtil.isEmpty(second);
		if (firstEmpty || secondEmpty) {
			// An empty version is the oldest: "" against "1.0" gives 0 - 1 = -1, and two empty
			// versions give 0.
			return (firstEmpty ? 0 : 1) - (secondEmpty ? 0 : 1);
		}
		String[] firstParts = first.split("\\.");
		String[] secondParts = second.split("\\.");
		int length = Math.max(firstParts.length, secondParts.length);
		for (int i = 0; i < length; i++) {
			// Missing segments count as 0, so "1.0" equals "1.0.0", and "1.2" against "1.10" gives
			// -1.
			int a = i < firstParts.length ? parse(firstParts[i]) : 0;
			int b = i < secondParts.length ? parse(secondParts[i]) : 0;
			if (a != b) {
				return a > b ? 1 : -1;
			}
		}
		return 0;
	}

	private static int parse(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			// A segment that is not a number counts as 0, so "1.a" equals "1.0".
			return 0;
		}
	}
}
