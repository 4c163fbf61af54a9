/*
 * Singleton holding an optional provider that decides how error business is built and how success
 * is judged. When no provider is set, it falls back to RETCODE/RETMSG fields.
 */
package com.lanvelix.cbframework.common.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务数据格式：由应用设置的{@link JSONBusinessProvider}决定如何生成与判断业务应答
 */
public enum CBJSONBusinessUtil {
	INSTANCE;

	public interface JSONBusinessProvider {
		JSONObject getSuccessBusiness();

		JSONObject getErrorBusiness(String rspcode, String rspMsg);

		boolean isSuccess(JSONObject businessResponse);
	}

	/**
	 * volatile, so a provider set on one thread is seen by request threads. Each method reads it
	 * once into a local, so a concurrent change cannot switch providers partway through a call.
	 */
	private volatile JSONBusinessProvider provider;

	public void setJSONBusinessProvider(JSONBusinessProvider provider) {
		this.provider = provider;
	}

	/**
	 * 生成错误业务数据；未设置提供者时为{"RETCODE":code,"RETMSG":msg}
	 */
	public JSONObject getErrorBusiness(String rspcode, String rspMsg) throws JSONException {
		JSONBusinessProvider current = provider;
		if (current != null) {
			return current.getErrorBusiness(rspcode, rspMsg);
		}
		JSONObject business = new JSONObject();
		business.put("RETCODE", rspcode);
		business.put("RETMSG", rspMsg);
		return business;
	}

	/**
	 * 判断业务应答是否成功；未设置提供者时以RETCODE为"AAAAAAA"为成功
	 */
	public static boolean isSuccess(JSONObject business) {
		JSONBusinessProvider current = INSTANCE.provider;
		if (current != null) {
			return current.isSuccess(business);
		}
		// optString gives "" for a missing key, so business without RETCODE counts as failure.
		return "AAAAAAA".equals(business.optString("RETCODE"));
	}
}
