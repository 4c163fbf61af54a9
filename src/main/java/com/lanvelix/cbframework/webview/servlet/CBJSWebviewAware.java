/*
 * Lets a module receive the web view whose request it is handling.
 */
package com.lanvelix.cbframework.webview.servlet;

import com.lanvelix.cbframework.webview.CBJSWebView;

/**
 * 需要知道发出请求的WebView的模块, 每个请求处理前绑定
 */
public interface CBJSWebviewAware {
	void bindJSWebview(CBJSWebView webview);
}
