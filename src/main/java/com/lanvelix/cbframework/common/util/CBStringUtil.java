/*
 * Treats null and the zero-length string alike as empty.
 */
package com.lanvelix.cbframework.common.util;

public class CBStringUtil {

	public static boolean isEmpty(String string) {
		return string == null || string.length() == 0;
	}
}
