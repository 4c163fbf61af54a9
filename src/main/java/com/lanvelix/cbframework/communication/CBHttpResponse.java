/*
 * Describes what callers read from a finished HTTP exchange: status, headers, body bytes and a
 * session id, plus a JSON object of communication timing that the request side may attach through
 * setCommunicationInfo.
 */
package com.lanvelix.cbframework.communication;

import com.lanvelix.cbframework.common.exception.CBCommunicationException;
import com.lanvelix.cbframework.common.exception.CBIOException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 封装的http取回内容类，用于取回http请求执行的结果及Server端返回的数据
 * 
 * 
 */
public interface CBHttpResponse {

	public abstract Header[] getAllHeaders();

	/**
	 * In CBHttpRequestImp this holds url, start, end and code, and stays null when that info was
	 * raised as an event instead.
	 */
	public abstract JSONObject getCommunicationInfo();

	public abstract String getHeader(String name);

	/**
	 * 获取Server端返回的数据
	 * 
	 * @return
	 * @throws CBIOException
	 * @throws CBCommunicationException
	 */
	public abstract byte[] getResponseData() throws CBIOException,
			CBCommunicationException;

	/**
	 * 获取SessionId
	 * 
	 * @return 客户端返回的SessionId，返回null则无SessionId
	 */
	public abstract String getSessionId();

	public abstract int getStatusCode();

	public abstract void setCommunicationInfo(
			JSONObject communicationInfo);

}
