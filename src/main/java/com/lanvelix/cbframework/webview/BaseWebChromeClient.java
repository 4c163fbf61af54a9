/*
 * Routes JavaScript alerts into one shared AlertDialog supplied by the creator and forwards
 * console output to the owning view's listener. The dialog is reused, so its message and OK button
 * are reset on every alert. Returning true tells the WebView the alert is handled, and the page
 * waits until result.confirm is called.
 */
package com.lanvelix.cbframework.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 用统一的对话框显示JS alert, 并把控制台输出交给页面监听
 */
class BaseWebChromeClient extends WebChromeClient {
	final CBBaseWebView view;
	private final AlertDialog dialog;

	BaseWebChromeClient(CBBaseWebView view, AlertDialog dialog) {
		this.view = view;
		this.dialog = dialog;
	}

	@Override
	public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, webView.getContext().getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Confirming releases the page's blocked alert call.
						result.confirm();
					}
				});
		dialog.show();
		return true;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		if (view.webviewListener != null) {
			view.webviewListener.onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
		}
		// Returns true, so the message counts as handled even when no listener is set.
		return true;
	}
}
