/*
 * Fallback listener for JavaScript commands that only logs success, error and timeout; start,
 * cancel and completion keep the adapter's no-op behaviour.
 */
package com.lanvelix.cbframework.webview;

import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.taskexecutor.CBTaskListenerAdapter;

import org.json.JSONObject;

/**
 * sendCommand未指定回调时使用, 只记录结果
 */
class DefaultTaskListener extends CBTaskListenerAdapter<JSONObject> {
	final CBJSWebView webView;

	DefaultTaskListener(CBJSWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onSuccess(JSONObject result) {
		CBLogger.d("js command success:" + result);
	}

	@Override
	public void onError(Exception error) {
		CBLogger.d("js command error:" + error);
	}

	@Override
	public void onTimeout() {
		CBLogger.d("js command timeout");
	}
}
