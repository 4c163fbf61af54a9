/*
 * Tracks page loads of a CBJSWebView so that its bridge gets onPageLoad after a started load
 * finishes. It also keeps every navigation and form resubmission inside the view.
 */
package com.lanvelix.cbframework.webview;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewClientImpl extends WebViewClient{
	final CBJSWebView webView;

	WebViewClientImpl(CBJSWebView webView) {
		this.webView = webView;
	}
	
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		// Resubmits the form without asking the user.
		resend.sendToTarget();
	}

	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Log.e("onPageFinished", "onPageFinished");
		Log.e("url", url);
		// The flag is cleared after the first finish callback, so a second finish for the same
		// load skips onPageLoad.
		if (webView.loading) {
			webView.jsBridge.onPageLoad();
			webView.loading = false;
		}

	}

	public void onPageStarted(WebView view, String url,
			Bitmap favicon) {
		Log.e("onPageStartedaaaaaaaaaaaaaaa", "onPageStarted");
		Log.e("url", url);
		webView.loading = true;
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.e("shouldOverrideUrlLoading", url);
		// Each navigation is loaded into this same view, and returning true stops WebView's own
		// handling of it.
		view.loadUrl(url);
		return true;
	}	
}
