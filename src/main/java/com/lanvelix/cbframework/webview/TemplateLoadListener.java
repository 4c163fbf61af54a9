package com.lanvelix.cbframework.webview;

import com.lanvelix.cbframework.templatemanager.CBTemplateManager;

import org.json.JSONObject;

class TemplateLoadListener implements CBTemplateManager.TemplateLoadedListener {
	final CBWebView owner;
	private final JSONObject param;
	private final CBJSWebView webView;

	TemplateLoadListener(CBWebView owner, CBJSWebView webView, JSONObject param) {
		this.owner = owner;
		this.webView = webView;
		this.param = param;
	}

	public void onFinish(String srcPath, String html) {
		this.webView.loadData(srcPath, html, this.param);
	}
}
