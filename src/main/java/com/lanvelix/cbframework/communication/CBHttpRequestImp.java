/*
 * Wraps one HttpUriRequest and runs it on the static shared client, either as a 200 reply wrapped
 * in CBHttpResponseImp for later reading (dataRequest) or as a body copied into an output stream
 * or file (streamRequest, fileRequest). The constructor asks for gzip and strips "customheader-"
 * headers, turning one of them into the sendBusiness flag. Each request that passes the network
 * check builds a JSON object of url, start, end and a status or negative error code. That object
 * is raised as a communication framework event, except after a successful dataRequest with
 * sendBusiness, where it is attached to the response. setTimeout changes the shared client, so it
 * affects every instance.
 */
package com.lanvelix.cbframework.communication;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.common.exception.CBCommunicationException;
import com.lanvelix.cbframework.common.exception.CBException;
import com.lanvelix.cbframework.common.exception.CBIOException;
import com.lanvelix.cbframework.common.util.CBStreamOperator;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.messagecenter.CBMessageCenter;
import com.lanvelix.cbframework.security.CBSessionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装的http请求类的实现
 * 
 */
public class CBHttpRequestImp implements CBHttpRequest {

	public static final String BUSINESS = "business";

	/** http客户端*/
	private static final DefaultHttpClient httpClient = CBHttpClient.INSTANCE;

	/** 是否已经取消请求的标记*/
	private boolean aborted;

	/** http请求*/
	private HttpUriRequest request;

	/** 为true时通讯信息放入返回结果，否则以框架事件发出*/
	private boolean sendBusiness = false;

	/**
	 * 除了标准的HttpUriRequest参数外，在请求的Header中可以添加自定义Header，自定义Header需要以
	 * "customheader-"开头， 类似："customheader-isSendbusiness","true"
	 * 自定义Header不会随请求发出
	 * 
	 * @param request
	 */
	public CBHttpRequestImp(HttpUriRequest request) {
		// Because gzip is requested, both read paths undo Content-Encoding gzip: streamRequest
		// here and CBHttpResponseImp.getResponseData.
		request.addHeader("Accept-Encoding", "gzip");
		this.request = request;
		Header[] headers = this.request.getAllHeaders();
		// Custom headers are removed so they are not sent; only customheader-isSendbusiness with
		// the exact value "true" sets sendBusiness, and any other custom header is just dropped.
		for (Header header : headers) {
			String name = header.getName();
			if (name.startsWith("customheader-")) {
				if (name.equals("customheader-isSendbusiness")
						&& header.getValue().equals("true")) {
					sendBusiness = true;
				}
				this.request.removeHeader(header);
			}
		}
	}

	/**
	 * 如果参数filePath对应的文件所在的目录不存在，则创建。
	 * 
	 * @param filePath
	 */
	private void ensureParentDirectory(String filePath) {
		if (filePath == null || filePath.length() <= 0)
			return;
		// A path that is not an existing directory and contains '/' is cut before its last '/',
		// e.g. "/sdcard/app/a.zip" becomes "/sdcard/app"; an existing directory is kept whole.
		if (!new File(filePath).isDirectory()
				&& filePath.lastIndexOf("/") != -1) {
			filePath = filePath.substring(0, filePath.lastIndexOf("/"));
		}
		File parent = new File(filePath);
		if (!parent.exists()) {
			// The mkdirs result is ignored; if it fails, opening the file in fileRequest fails
			// instead and becomes MPCC016.
			parent.mkdirs();
		}
	}

	/**
	 * 设置网络连接设置超时，单位为毫秒
	 * 
	 * @param value
	 *            超时时长，单位为毫秒
	 */
	public static void setTimeout(int value) {
		// 设置socket读取超时和网络连接的超时
		HttpParams httpParams = httpClient.getParams();
		// The same millisecond value sets the socket read timeout, the connect timeout and the
		// wait for a pooled connection, for all later requests on the shared client.
		HttpConnectionParams.setSoTimeout(httpParams, value);
		HttpConnectionParams.setConnectionTimeout(httpParams, value);
		ConnManagerParams.setTimeout(httpParams, value);
		httpClient.setParams(httpParams);
	}

	@Override
	public void abort() {
		request.abort();
		// The flag only records that abort was called; it does not stop code already past execute.
		aborted = true;
	}

	@Override
	public CBHttpResponse dataRequest() throws CBCommunicationException,
			CBException {
		// 检查网络
		if (CBFramework.getCurrentNetworkState() == CBFramework.STATE_NET_NULL) {
			// With no network this throws before any timing info exists, so no communication event
			// is raised.
			throw new CBCommunicationException("MPCC011");
		}
		// 开始——结束时间
		long start = 0;
		long end = 0;
		// Ends as the HTTP status, or -1 for a timeout, -2 for other I/O errors, -3 for a protocol
		// error and -4 for any other exception.
		int messageCode = 0;
		String url = getURI().toString();
		// This second wrapper around the same request is what CBSessionManager.updateSession
		// receives together with the response.
		CBHttpRequestImp requestImp = new CBHttpRequestImp(request);
		CBHttpResponse response = null;
		boolean isExceptioned = false;
		try {
			CBLogger.d(request.getRequestLine().toString());
			// start and end wrap only execute; for a 200 the body is read later by the caller
			// through getResponseData, outside this timing.
			start = System.currentTimeMillis();
			HttpResponse httpResponse = httpClient.execute(request);
			end = System.currentTimeMillis();
			messageCode = httpResponse.getStatusLine().getStatusCode();
			switch (messageCode) {
			case HttpStatus.SC_OK:
				response = new CBHttpResponseImp(httpResponse, httpClient);
				// 更新SessionId
				CBSessionManager.updateSession(requestImp, response);
				break;
			// Any status other than 200, e.g. 404, logs headers and body and throws MPCC008, which
			// the CBCommunicationException catch rethrows with messageCode still 404.
			default: {
				Header[] headers = httpResponse.getAllHeaders();
				for (Header header : headers) {
					CBLogger.d(header.getName() + "=" + header.getValue());
				}
				CBLogger.i(headers.toString());
				HttpEntity entity = httpResponse.getEntity();
				CBLogger.d("content="
						+ new String(CBStreamOperator.getInputStreamBytes(entity
								.getContent())));
				throw new CBCommunicationException("MPCC008");
			}
			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException, ConnectTimeoutException and SocketTimeoutException are
			// IOException subclasses, so their catches must stay ahead of the IOException catch or
			// they would end as code -2.
			isExceptioned = true;
			messageCode = -3;
			end = System.currentTimeMillis();
			throw new CBCommunicationException(e, "MPCC004");
		} catch (ConnectTimeoutException e) {
			isExceptioned = true;
			messageCode = -1;
			end = System.currentTimeMillis();
			throw new CBCommunicationException(e, "MPCC019");
		} catch (SocketTimeoutException e) {
			isExceptioned = true;
			messageCode = -1;
			end = System.currentTimeMillis();
			throw new CBCommunicationException(e, "MPCC019");
		} catch (IOException e) {
			isExceptioned = true;
			messageCode = -2;
			end = System.currentTimeMillis();
			throw new CBCommunicationException(e, "MPCC005");
		} catch (CBCommunicationException e) {
			// A status other than 200 keeps its code MPCC008 and its status in the timing info.
			isExceptioned = true;
			throw e;
		} catch (Exception e) {
			// Anything else, such as a runtime failure in updateSession, becomes a CBException
			// with code -4.
			isExceptioned = true;
			messageCode = -4;
			end = System.currentTimeMillis();
			throw new CBException(e, "未知错误");
		} finally {
			JSONObject info = new JSONObject();
			try {
				info.put("url", url);
				info.put("start", start);
				info.put("end", end);
				info.put("code", messageCode);
			} catch (JSONException e) {
				CBLogger.t(e);
			}
			// response is non-null in the else branch, since reaching it without an exception
			// means the status was 200.
			if (isExceptioned || !sendBusiness)
				CBMessageCenter.riseFrameworkEvent(CBMessageCenter.EVENT_COMMUNICATION, info);
			else
				response.setCommunicationInfo(info);
		}
		return response;
	}

	@Override
	public void fileRequest(String filePath, CBStreamRequestListener listener)
			throws CBCommunicationException, CBIOException {
		// A byteCount of 0 makes streamRequest choose the buffer and progress step from the
		// content length.
		fileRequest(filePath, listener, 0);
	}

	/**
	 * file请求
	 * 
	 * @param filePath
	 *            文件下载保存路径
	 * @param listener
	 *            事件监听器
	 * @param byteCount
	 *            监听多少字节后返回一次 提示信息
	 * @throws CBCommunicationException
	 * @throws CBIOException
	 */
	public void fileRequest(String filePath, CBStreamRequestListener listener,
			int byteCount) throws CBCommunicationException, CBIOException {
		if (CBFramework.getCurrentNetworkState() == CBFramework.STATE_NET_NULL) {
			// The network check comes before the directory and file are created, so nothing is
			// written to disk without a network.
			throw new CBCommunicationException("MPCC015");
		}
		ensureParentDirectory(filePath);
		FileOutputStream outStream = null;
		try {
			// Opening the stream creates or truncates the file before the request is sent, so a
			// failed download leaves an empty or partial file.
			outStream = new FileOutputStream(filePath);
			streamRequest(outStream, listener, byteCount);
		} catch (FileNotFoundException e) {
			// Only the failure to open the file maps to MPCC016; errors from streamRequest pass
			// through unchanged.
			throw new CBIOException(e, "MPCC016");
		} finally {
			CBStreamOperator.close(outStream);
		}
	}

	@Override
	public URI getURI() {
		return request.getURI();
	}

	@Override
	public boolean isAborted() {
		return aborted;
	}

	@Override
	public void streamRequest(OutputStream outStream,
			CBStreamRequestListener listener) throws CBCommunicationException,
			CBIOException {
		streamRequest(outStream, listener, 0);
	}

	/**
	 * 通用流请求
	 * 
	 * @param outStream
	 *            数据流保存输出流
	 * @param listener
	 *            事件监听器
	 * @param byteCount
	 *            监听多少字节后返回一次 提示信息
	 * @throws CBCommunicationException
	 * @throws CBIOException
	 */
	public void streamRequest(OutputStream outStream,
			CBStreamRequestListener listener, int byteCount)
			throws CBCommunicationException, CBIOException {

		// 检查网络
		if (CBFramework.getCurrentNetworkState() == CBFramework.STATE_NET_NULL) {
			throw new CBCommunicationException("MPCC011");
		}
		// 开始——结束时间
		long start = 0;
		long end = 0;
		int messageCode = 0;
		String url = getURI().toString();

		InputStream inputStream = null;
		InputStream is = null;
		try {
			start = System.currentTimeMillis();
			// Unlike dataRequest, end here marks the return of execute, while the body copy below
			// still runs before the finally block.
			HttpResponse httpResponse = httpClient.execute(request);
			end = System.currentTimeMillis();
			messageCode = httpResponse.getStatusLine().getStatusCode();
			CBLogger.d(request.getRequestLine().toString());
			long length = 0;
			switch (messageCode) {
			case HttpStatus.SC_OK:
				length = httpResponse.getEntity().getContentLength();
				// A byteCount given by the caller is kept as is and also sizes the buffer, so a
				// negative value fails at the allocation below and ends as code -4, MPCC014.
				if (byteCount == 0) {
					if (length != -1) {
						// 默认为 对应流数据大小的1/20
						byteCount = (int) (length / 20);
						if (byteCount < 1024) {
							byteCount = 1024;
						}
						if (byteCount > 1024 * 100) {
							byteCount = 1024 * 100;
						}
					} else {
						byteCount = 10240;
					}
				}
				is = httpResponse.getEntity().getContent();
				// 判断返回流是否为GZIPInputStream
				Header contentEncoding = httpResponse
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& "gzip".equals(contentEncoding.getValue())) {
					// The raw stream is kept in inputStream so the finally block closes both it
					// and the gzip wrapper.
					inputStream = is;
					is = new GZIPInputStream(is);
				}
				int b = 0;
				long readNum = 0;
				int unreported = 0;
				byte[] buffer = new byte[byteCount];
				while ((b = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, b);
					unreported += b;
					readNum += b;
					// Progress is reported only when Content-Length is known. unreported keeps the
					// remainder, so each onData comes after at least byteCount more bytes; a last
					// partial step is not reported.
					if (length != -1 && listener != null && unreported >= byteCount) {
						// With byteCount 1024 and reads of 700 each, after the second read
						// unreported drops from 1400 to 376 and onData(length, 1400) fires; after
						// the third it becomes 1076, fires again at 2100 and leaves 52.
						unreported = unreported - byteCount;
						listener.onData(length, readNum);
					}
				}
				// outStream is written but never flushed or closed here; the caller owns it, as
				// fileRequest does with its file stream.
				break;
			default: {
				Header[] headers = httpResponse.getAllHeaders();
				for (Header header : headers) {
					CBLogger.d(header.getName() + "=" + header.getValue());
				}
				CBLogger.i(headers.toString());
				HttpEntity entity = httpResponse.getEntity();
				CBLogger.d("content="
						+ new String(CBStreamOperator.getInputStreamBytes(
								entity.getContent(), true)));
				throw new CBCommunicationException("MPCC012");
			}
			}
		} catch (ClientProtocolException e) {
			end = System.currentTimeMillis();
			messageCode = -3;
			throw new CBCommunicationException(e, "MPCC013");
		} catch (IOException e) {
			// This catch also takes timeouts, write failures on outStream and broken gzip data,
			// all as code -2 and MPCC014.
			end = System.currentTimeMillis();
			messageCode = -2;
			throw new CBIOException(e, "MPCC014");
		} catch (CBCommunicationException e) {
			// A status other than 200 keeps its code MPCC012 and its status in the timing info.
			throw e;
		} catch (Exception e) {
			end = System.currentTimeMillis();
			messageCode = -4;
			throw new CBIOException(e, "MPCC014");
		} finally {
			// The event is raised on every path here, because no response object exists to carry
			// the timing info.
			CBStreamOperator.close(is);
			CBStreamOperator.close(inputStream);
			JSONObject info = new JSONObject();
			try {
				info.put("url", url);
				info.put("start", start);
				info.put("end", end);
				info.put("code", messageCode);
			} catch (JSONException e) {
				CBLogger.t(e);
			}
			CBMessageCenter.riseFrameworkEvent(CBMessageCenter.EVENT_COMMUNICATION, info);
		}
	}

}
