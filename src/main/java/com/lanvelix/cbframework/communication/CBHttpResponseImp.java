/*
 * Wraps an HttpResponse together with the client that produced it. The body is read lazily on the
 * first getResponseData call, un-gzipped when Content-Encoding is gzip, and cached, so later calls
 * return the same bytes. The session id comes from the client's cookie store rather than from this
 * response's headers, so it can reflect any cookie that client holds.
 */
package com.lanvelix.cbframework.communication;

import com.lanvelix.cbframework.common.exception.CBCommunicationException;
import com.lanvelix.cbframework.common.exception.CBIOException;
import com.lanvelix.cbframework.common.util.CBStreamOperator;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 封装的http取回内容类，用于取回http请求执行的结果及Server端返回的数据
 * 
 * 
 */
public class CBHttpResponseImp implements CBHttpResponse {

	/** 网络通讯性能信息*/
	private JSONObject communicationInfo;

	/** 是否已经读取过返回内容 */
	private boolean responseRead;

	/** 接口返回数据实体*/
	private byte[] responseData;

	/** 本次请求的httpClient客户端,目前只用到取SessionId */
	private DefaultHttpClient httpClient;

	/** http请求执行的结果 */
	private HttpResponse response;

	/**
	 * 构造函数，在CBHttpRequest中调用
	 * 
	 * @param response
	 *            http请求执行的结果
	 * @param httpClient
	 *            请求使用的httpClient客户端
	 */
	public CBHttpResponseImp(HttpResponse response, DefaultHttpClient httpClient) {
		this.response = response;
		this.httpClient = httpClient;
	}

	/**
	 * 返回response的全部headers
	 * 
	 * @return
	 */
	@Override
	public Header[] getAllHeaders() {
		return response.getAllHeaders();
	}

	/**
	 * 获取通讯性能信息，未设置时返回null
	 * 
	 * @return
	 */
	@Override
	public JSONObject getCommunicationInfo() {
		return communicationInfo;
	}

	/**
	 * 返回指定的name的header中的value值，不存在时返回null
	 * 
	 * @param name
	 *            http报文header的key值
	 * @return key值对应的header的value值，不存在时返回null
	 */
	@Override
	public String getHeader(String name) {
		Header header = response.getFirstHeader(name);
		return header != null ? header.getValue() : null;
	}

	/**
	 * 获得response的实体内容，即得到服务器端返回的数据
	 * 
	 * <br>
	 * 注：无论此方法调用多少次都只会对response读取一次。
	 * 
	 * @return response的实体内容
	 * @throws CBCommunicationException
	 */
	@Override
	public byte[] getResponseData() throws CBCommunicationException {
		// 仅当第一次调用时才读取response中的内容
		if (!responseRead) {
			InputStream inputStream = null;
			try {
				// A reply without an entity (204, HEAD) has no response data.
				if (response.getEntity() == null) {
					throw new CBCommunicationException("MPCC014");
				}
				// The entity content can be consumed only once, which is why the bytes are cached
				// and responseRead guards this block.
				inputStream = response.getEntity().getContent();
				// 判断返回流是否为GZIPInputStream
				Header contentEncoding = response
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& "gzip".equals(contentEncoding.getValue())) {
					inputStream = new GZIPInputStream(inputStream);
				}
				responseData = CBStreamOperator
						.getInputStreamBytes(inputStream);
			} catch (IllegalStateException e) {
				// getContent throws IllegalStateException when the entity's content was already
				// consumed elsewhere.
				throw new CBCommunicationException(e, "MPCC011");
			} catch (IOException e) {
				throw new CBCommunicationException(e, "MPCC012");
			} catch (CBIOException e) {
				throw new CBCommunicationException(e, "MPCC013");
			} finally {
				CBStreamOperator.close(inputStream);
				// Set even when reading fails, so later calls do not retry; they throw MPCC014
				// from the check below.
				responseRead = true;
			}
		}
		// After a successful first read responseData is non-null, so this throws only when the
		// first read failed.
		if (responseRead && responseData == null) {
			throw new CBCommunicationException("MPCC014");
		}
		return responseData;
	}

	/**
	 * 从httpClient的cookie中获取sessionId
	 * 
	 * @return 客户端返回的SessionId，获取不到返回null
	 */
	@Override
	public String getSessionId() {
		// The cookie store belongs to the client, so with the shared client it holds cookies from
		// every earlier request.
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		for (Cookie cookie : cookies) {
			// 取名称中包含SESSIONID的cookie
			if (cookie.getName().indexOf("SESSIONID") != -1) {
				if (cookie.getValue() != null)
					return cookie.getValue();
			}
		}
		return null;
	}

	/**
	 * 返回response的状态码
	 * 
	 * @return response的状态码
	 */
	@Override
	public int getStatusCode() {
		return response.getStatusLine().getStatusCode();
	}

	/**
	 * 设置通讯性能信息
	 * 
	 * @param communicationInfo
	 */
	@Override
	public void setCommunicationInfo(JSONObject communicationInfo) {
		this.communicationInfo = communicationInfo;
	}

}
