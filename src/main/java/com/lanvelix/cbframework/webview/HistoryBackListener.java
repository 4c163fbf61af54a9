/*
 * Closes the web view whenever the page did not handle a back request: on an error, a timeout, a
 * cancel, or a success whose result code is not success.
 */
package com.lanvelix.cbframework.webview;

import com.lanvelix.cbframework.taskexecutor.CBTaskListenerAdapter;
import com.lanvelix.cbframework.webview.bridge.CBJSBridge;

import org.json.JSONObject;

/**
 * fun:history_back的回调: 页面未处理返回(超时、出错、取消或结果非成功)时关闭当前页面
 */
class HistoryBackListener extends CBTaskListenerAdapter<JSONObject> {
	final CBJSWebView webView;

	HistoryBackListener(CBJSWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onSuccess(JSONObject result) {
		// A missing result code defaults to success, so only an explicit non-success value closes
		// the page.
		if (result.optInt(CBJSBridge.ATTR_RESULT, CBJSBridge.RESULT_SUCCESS) != CBJSBridge.RESULT_SUCCESS) {
			webView.close(null);
		}
	}

	@Override
	public void onError(Exception error) {
		webView.close(null);
	}

	@Override
	public void onTimeout() {
		webView.close(null);
	}

	@Override
	public void onCancel() {
		webView.close(null);
	}
}
