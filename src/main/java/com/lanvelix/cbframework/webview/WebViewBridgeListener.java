/*
 * Reacts to JS bridge events for one CBJSWebView. An async command may be marked cancelable or may
 * show a wait dialog. The end of the handshake, whether ready or timed out, hides that dialog, and
 * a timeout also shows a short failure toast.
 */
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

	public void onAsyncJsCommand(JSONObject command, CBTask<JSONObject> task) {
		CBLogger.d("onAsyncJsCommand:" + command.toString());
		// Only the string "1" turns an option on; a missing key counts as "0".
		task.setCancelable("1".equals(command.optString("cancelable", "0")));
		if ("1".equals(command.optString("waiting", "0"))) {
			// The task is passed along with the dialog text.
			CBDialogManager.showWaitDialog("通信中...", task);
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

	public void onSyncJsCommand(JSONObject command) {
		CBLogger.d("onSyncJsCommand:" + command.toString());
	}

}
