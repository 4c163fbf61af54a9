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
	public boolean onJsPrompt(WebView paramWebView, String paramString1,
			String paramString2, String paramString3,
			JsPromptResult paramJsPromptResult) {
		boolean handled = false;
		try {
			JSONObject url = new JSONObject(paramString2);
			JSONObject param = new JSONObject(paramString3);
			handled = webView.jsBridge.handleJsCommand(url, param, paramJsPromptResult);
		} catch (Exception ex) {
			CBLogger.t(ex);
			handled = super.onJsPrompt(paramWebView, paramString1,
					paramString2, paramString3, paramJsPromptResult);
		}
		
		
		return handled;
	}

}
