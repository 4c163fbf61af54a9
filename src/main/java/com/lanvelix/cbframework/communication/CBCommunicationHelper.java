/*
 * Sends JSON business to the server inside a packed CBComPackage over HTTP POST, unpacks the
 * reply, and downloads files. businessRequest chains createHttpPost and execHttpPost and turns any
 * failure into a package carrying error business, so callers check the business instead of
 * catching exceptions. fileDownload fetches CBConstant.URL_DATA plus a relative path into
 * CBConstant.PATH_RELEASE under the same relative path.
 */
package com.lanvelix.cbframework.communication;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.common.exception.CBException;
import com.lanvelix.cbframework.common.util.CBJSONBusinessUtil;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.security.CBComPackage;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 通信帮助类：业务请求为POST，报文体为业务JSON；文件从CBConstant.URL_DATA下载到CBConstant.PATH_RELEASE
 */
public class CBCommunicationHelper {

	/**
	 * 发送业务请求。相对地址基于CBConstant.URL_BASE。
	 * 
	 * @return 回应的报文；通信失败时其业务为错误业务(RETCODE为错误码)
	 */
	public static CBComPackage businessRequest(String url, JSONObject business) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = CBConstant.URL_BASE + url;
		}
		try {
			return execHttpPost(createHttpPost(url, business));
		} catch (Exception e) {
			CBLogger.t(e);
			// The code comes from a CBException; any other exception gets the literal
			// unknown-error code. The message prefers the cause, so the text of a wrapped I/O
			// error reaches the error business.
			String code = e instanceof CBException ? ((CBException) e).getCode() : "未知错误";
			CBComPackage comPackage = new CBComPackage();
			try {
				JSONObject error = CBJSONBusinessUtil.INSTANCE.getErrorBusiness(code, String.valueOf(e.getCause() != null ? e.getCause() : e));
				comPackage.getDataPackage().setBusiness(error.toString().getBytes("UTF-8"));
			} catch (Exception ex) {
				CBLogger.t(ex);
			}
			return comPackage;
		}
	}

	/**
	 * 生成业务请求
	 */
	public static HttpPost createHttpPost(String url, JSONObject business) throws UnsupportedEncodingException {
		CBComPackage comPackage = new CBComPackage();
		comPackage.getDataPackage().setBusiness(business.toString().getBytes("UTF-8"));
		// The body is the packed CBComPackage bytes with the UTF-8 JSON business inside, and the
		// Content-Type header is set to JSON in UTF-8.
		ByteArrayEntity entity = new ByteArrayEntity(comPackage.pack());
		entity.setContentType("application/json; charset=UTF-8");
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return post;
	}

	/**
	 * 执行业务请求，返回回应的报文
	 */
	public static CBComPackage execHttpPost(HttpPost post) throws CBException {
		CBHttpResponse response = new CBHttpRequestImp(post).dataRequest();
		// The response bytes are unpacked into a package; failures in the request or in unpacking
		// surface as CBException.
		return CBComPackage.unpack(response.getResponseData());
	}

	/**
	 * 下载CBConstant.URL_DATA + path到CBConstant.PATH_RELEASE + path，完成后回调listener.onFinish()
	 */
	public static void fileDownload(String path, CBFileDownloadListener listener) throws CBException {
		// onFinish runs only if fileRequest returns normally; an exception skips it and propagates
		// to the caller.
		new CBHttpRequestImp(new HttpGet(CBConstant.URL_DATA + path)).fileRequest(CBConstant.PATH_RELEASE + path, listener);
		listener.onFinish();
	}
}
