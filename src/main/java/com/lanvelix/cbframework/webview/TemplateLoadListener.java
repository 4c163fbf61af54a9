/*
 * Receives a loaded template's source path and HTML, and loads them into one CBJSWebView with the
 * saved parameters.
 */
package com.lanvelix.cbframework.webview;

import com.lanvelix.cbframework.common.util.CBInvokeLater;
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

	public void onFinish(final String srcPath, final String html) {
		// 下载的模板在下载线程中读完, WebView只能在主线程调用
		CBInvokeLater.post(new Runnable() {
			@Override
			public void run() {
				// srcPath is passed as realUrl, so the view's base URL moves to the template's
				// directory before the HTML is shown.
				webView.loadData(srcPath, html, param);
			}
		});
	}
}
