package com.lanvelix.cbframework.webview;

import android.widget.Toast;

import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.ui.CBDialogManager;
import com.lanvelix.cbframework.webview.bridge.CBJSBridge;

import org.json.JSONObject;

class WebViewBridgeListener implements CBJSBridge.JSBridgeListener {
	final CBJSWebView webView;
	
	WebViewBridgeListener(CBJSWebView webView) {
		this.webView = webView;
	}

	public void onAsyncJsCommand(JSONObject paramJSONObject, CBTask<JSONObject> paramCBTask) {
		CBLogger.d("onAsyncJsCommand:" + paramJSONObject.toString());
		paramCBTask.setCancelable("1".equals(paramJSONObject.optString("cancelable", "0")));
		if ("1".equals(paramJSONObject.optString("waiting", "0"))) {
			CBDialogManager.showWaitDialog("通信中...", paramCBTask);
		}
	}

	public void onHandshakeReady() {
		CBLogger.d("onHandshakeReady ...");
		CBDialogManager.hideWaitDialog();
	}

	public void onHandshakeTimeout() {
		CBLogger.d("onHandshakeTimeout ...");
		CBDialogManager.hideWaitDialog();
		Toast.makeText(this.webView.getContext(), "页面加载失败...", Toast.LENGTH_SHORT).show();
	}

	public void onSyncJsCommand(JSONObject paramJSONObject) {
		CBLogger.d("onSyncJsCommand:" + paramJSONObject.toString());
	}

}
