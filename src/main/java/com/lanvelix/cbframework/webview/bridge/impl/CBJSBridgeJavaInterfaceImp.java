/*
 * Bridge that receives page messages through a JavaScript interface object registered on the
 * WebView under JAVASCRIPT_BRIDGE. Each message string is parsed as JSON. Sync messages go
 * straight to the listener, and all others go to the base class dispatch. handleJsCommand returns
 * false, so prompt-style requests are left unhandled here.
 */
package com.lanvelix.cbframework.webview.bridge.impl;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.webview.bridge.CBJSBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过JavascriptInterface(WebViewJavascriptBridge.sendMessage)接收JS指令的bridge
 */
public class CBJSBridgeJavaInterfaceImp extends CBJSBridgeBaseImp {

	public CBJSBridgeJavaInterfaceImp(WebView webView, CBJSBridge.JSBridgeListener listener) {
		super(webView, listener);
		// Registered in the constructor, so pages loaded into the WebView after this point can
		// reach the interface.
		webView.addJavascriptInterface(new JavaInterface(), CBJSBridge.JAVASCRIPT_BRIDGE);
	}

	/**
	 * JS指令入口; 同步指令交给监听, 其余交给dispatchJsMessage
	 */
	protected void dispatchMessage(JSONObject message) {
		if (message.optBoolean("sync")) {
			listener.onSyncJsCommand(message);
			return;
		}
		dispatchJsMessage(message);
	}

	@Override
	public boolean handleJsCommand(JSONObject requestjson, JSONObject responsejson, Object rawrequest) {
		return false;
	}

	private class JavaInterface {

		@JavascriptInterface
		public void sendMessage(String message) {
			try {
				// A message that is not valid JSON is only logged and goes no further.
				dispatchMessage(new JSONObject(message));
			} catch (JSONException e) {
				CBLogger.t(e);
			}
		}
	}
}
