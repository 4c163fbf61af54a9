/*
 * Splits a raw query string into a map of decoded keys and values.
 */
package com.lanvelix.cbframework.common.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class CBQueryStringUtil {

	/**
	 * 将未解码的查询串（a=1&b=%26）转为Map，分项后再解码键和值，没有"="的项值为""
	 */
	public static Map<String, String> toMap(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null) {
			return map;
		}
		// Splitting before decoding keeps encoded "&" inside values: "a=1&b=%26" gives a→"1" and
		// b→"&". Empty items from "&&" are skipped, a repeated key keeps its last value, and only
		// the first "=" splits, so "c=x=y" gives "x=y".
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int index = pair.indexOf('=');
			if (index < 0) {
				map.put(Uri.decode(pair), "");
			} else {
				map.put(Uri.decode(pair.substring(0, index)), Uri.decode(pair.substring(index + 1)));
			}
		}
		return map;
	}
}
