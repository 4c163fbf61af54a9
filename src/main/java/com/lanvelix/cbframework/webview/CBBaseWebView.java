/*
 * Base class for the framework's WebViews. Every constructor installs a BaseWebChromeClient built
 * around a prepared dialog. The class holds two listeners that subclasses and the containing view
 * use. Close requests go through execClose to the close listener.
 */
package com.lanvelix.cbframework.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

public abstract class CBBaseWebView extends WebView {
	protected CBWebViewOnCloseListener closeListener;
	
	protected CBWebViewListener webviewListener;

	/**
	 * @param context
	 */
	public CBBaseWebView(Context context) {
		super(context);
		init();
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public CBBaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CBBaseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs from every constructor, after the WebView itself exists. The dialog is only created
	 * here, not shown: it is non-cancelable, has an info icon, and is handed to the chrome client.
	 * A subclass that calls setWebChromeClient later replaces that client.
	 */
	private void init() {
		final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(false).create();
		setWebChromeClient(new BaseWebChromeClient(this, alertDialog));

	}

	/**
	 * Does nothing when no close listener has been set.
	 */
	public void execClose(JSONObject retVal) {
		if (closeListener != null) {
			closeListener.onClose(retVal);
		}
	}

	/**
	 * 
	 * @param closeListener
	 */
	public void setWebViewOnCloseListener(CBWebViewOnCloseListener closeListener) {
		this.closeListener = closeListener;
	}

	/**
	 * 
	 * @param listener
	 */
	public void setWebviewListener(CBWebViewListener listener) {
		this.webviewListener = listener;
	}

}
