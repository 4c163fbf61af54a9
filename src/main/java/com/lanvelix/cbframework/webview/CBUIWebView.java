/*
 * WebView for remote pages with JavaScript enabled; back navigation walks its history, and at the
 * first page it notifies the listener and closes itself.
 */
package com.lanvelix.cbframework.webview;

import android.content.Context;
import android.webkit.WebViewClient;

/**
 * 加载网络页面(http/https/www.)的WebView
 */
public class CBUIWebView extends CBBaseWebView {

	/**
	 * @param context
	 */
	public CBUIWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		// 页面内的跳转留在本WebView中
		setWebViewClient(new WebViewClient());
	}

	/**
	 * 有历史时返回上一页, 否则关闭本页面并通知关闭监听
	 */
	@Override
	public void goBack() {
		if (canGoBack()) {
			super.goBack();
		} else {
			// The listener is told first, then the view closes with null as the data returned to
			// the opener.
			this.webviewListener.onGoBack();
			execClose(null);
		}
	}
}
