/*
 * Treats a JavaScript prompt as a bridge call. The message must be a JSON command and the default
 * value must be JSON parameters, and the bridge decides whether the prompt was handled.
 */
package com.lanvelix.cbframework.webview;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lanvelix.cbframework.log.CBLogger;

import org.json.JSONObject;

class WebChromePromptClient extends WebChromeClient{
	final CBJSWebView webView;
	
	WebChromePromptClient(CBJSWebView webView) {
		this.webView = webView;
	}
	public boolean onJsPrompt(WebView view, String pageUrl,
			String message, String defaultValue,
			JsPromptResult result) {
		boolean handled = false;
		try {
			JSONObject url = new JSONObject(message);
			JSONObject param = new JSONObject(defaultValue);
			handled = webView.jsBridge.handleJsCommand(url, param, result);
		} catch (Exception ex) {
			CBLogger.t(ex);
			handled = super.onJsPrompt(view, pageUrl,
					message, defaultValue, result);
		}
		
		
		return handled;
	}

}
