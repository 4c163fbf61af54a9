/*
 * Contract for a single HTTP exchange, which can run as a data request returning a CBHttpResponse,
 * as a download into a file path, or as a stream into the caller's OutputStream. Progress for the
 * last two is reported through a CBStreamRequestListener, and the request can be aborted and
 * queried for its URI. CBCommunicationHelper uses the CBHttpRequestImp implementation through
 * dataRequest and fileRequest.
 */
package com.lanvelix.cbframework.communication;

import com.lanvelix.cbframework.common.exception.CBCommunicationException;
import com.lanvelix.cbframework.common.exception.CBException;
import com.lanvelix.cbframework.common.exception.CBIOException;

import java.io.OutputStream;
import java.net.URI;

/**
 * 封装的http请求
 */
public interface CBHttpRequest {

	void abort();

	/**
	 * 数据请求，返回Server端的回应
	 */
	CBHttpResponse dataRequest() throws CBCommunicationException, CBException;

	/**
	 * 文件请求，下载内容保存到filePath
	 */
	void fileRequest(String filePath, CBStreamRequestListener listener) throws CBCommunicationException, CBIOException;

	URI getURI();

	boolean isAborted();

	/**
	 * 流请求，下载内容写入outStream
	 */
	void streamRequest(OutputStream outStream, CBStreamRequestListener listener) throws CBCommunicationException, CBIOException;
}
