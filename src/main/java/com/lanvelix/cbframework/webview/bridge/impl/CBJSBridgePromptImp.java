/*
 * Bridge that answers each prompt command synchronously: the dispatch result becomes the prompt's
 * return text, or empty text when dispatch gives null.
 */
package com.lanvelix.cbframework.webview.bridge.impl;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.lanvelix.cbframework.webview.bridge.CBJSBridge;

import org.json.JSONObject;

/**
 * 通过JS prompt接收JS指令的bridge
 */
public class CBJSBridgePromptImp extends CBJSBridgeBaseImp {

	public CBJSBridgePromptImp(WebView webView, CBJSBridge.JSBridgeListener listener) {
		super(webView, listener);
	}

	@Override
	public boolean handleJsCommand(JSONObject requestjson, JSONObject responsejson, Object rawrequest) {
		JSONObject result = dispatchJsMessage(requestjson);
		((JsPromptResult) rawrequest).confirm(result == null ? "" : result.toString());
		return true;
	}
}
