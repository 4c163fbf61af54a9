/*
 * Compares byte arrays by content, with the caller choosing whether two nulls count as equal.
 */
package com.lanvelix.cbframework.common.util;

import java.util.Arrays;

public class CBArrayUtil {

	/**
	 * 比较两个字节数组的内容
	 * 
	 * @param nullEqual
	 *            —— 两个数组都为null时是否视为相等
	 */
	public static boolean isEqual(byte[] first, byte[] second, boolean nullEqual) {
		if (first == null || second == null) {
			// Two nulls give nullEqual; exactly one null always gives false, because first ==
			// second fails.
			return nullEqual && first == second;
		}
		return Arrays.equals(first, second);
	}
}
