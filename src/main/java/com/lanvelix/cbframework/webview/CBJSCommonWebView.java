/*
 * A JavaScript-enabled, transparent WebView that exposes a Java object to page scripts under the
 * name WebViewJavascriptBridge. It answers page calls by building a javascript: URL that invokes a
 * named callback with an escaped string argument.
 */
package com.lanvelix.cbframework.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.lanvelix.cbframework.common.util.CBInvokeLater;

public class CBJSCommonWebView extends CBBaseWebView {

    public CBJSCommonWebView(Context context) {
        super(context);
        
        init();
    }

    public CBJSCommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
    }

    public CBJSCommonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * Runs after the base constructor, so the CommonWebChromeClient set here replaces the chrome
     * client installed by the base class.
     */
    private void init(){
    	getSettings().setDomStorageEnabled(true);
    	getSettings().setJavaScriptEnabled(true);
    	setBackgroundColor(0);
    	setWebViewClient(new CommonWebViewClient(this));
    	setWebChromeClient(new CommonWebChromeClient(this));
    }
    
    public void addJavascriptInterface(Object object){
    	addJavascriptInterface(object, "WebViewJavascriptBridge");
    }
    
    public void doCallback(String responseCallback, String responseData) {
    	// The data is escaped first so it stays inside the single quotes of the generated call.
    	// The URL is then handed to CBInvokeLater rather than loaded directly.
    	final String url = String.format("javascript:%s('%s')", responseCallback, escapeJsString(responseData));
		CBInvokeLater.post(new CallbackRunnable(this, url));
	}

    private static String escapeJsString(String value) {
    	String text = String.valueOf(value);
    	StringBuilder sb = new StringBuilder(text.length());
    	for (int i = 0; i < text.length(); i++) {
    		char c = text.charAt(i);
    		if (c < 128 && (Character.isLetterOrDigit(c) || c == ' ')) {
    			sb.append(c);
    		} else {
    			sb.append(String.format("\\u%04x", (int) c));
    		}
    	}
    	return sb.toString();
    }

}
