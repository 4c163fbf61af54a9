/*
 * Adds a JavaScript entry point to the WebView bridge: the constructor exposes a JsInterface
 * object to page scripts under the name WebViewJavascriptBridge, and its sendMessage parses each
 * string as JSON and hands it to the inherited dispatchMessage.
 */
package com.lanvelix.cbframework;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.webview.bridge.CBJSBridge;
import com.lanvelix.cbframework.webview.bridge.impl.CBJSBridgeJavaInterfaceImp;

import org.json.JSONException;
import org.json.JSONObject;

class CBJSBridgeJavaInterfaceImpExt extends CBJSBridgeJavaInterfaceImp {

    public CBJSBridgeJavaInterfaceImpExt(WebView webView, CBJSBridge.JSBridgeListener jsBridgeListener) {
        super(webView, jsBridgeListener);
        webView.addJavascriptInterface(new JsInterface(), "WebViewJavascriptBridge");
    }

    private class JsInterface {

        /**
         * The annotation is needed for page JavaScript to call this method; invalid JSON is only
         * logged.
         */
        @JavascriptInterface
        public void sendMessage(String msgObject) {

            try {
                dispatchMessage(new JSONObject(msgObject));
            } catch (JSONException e) {
                CBLogger.t(e);
            }
        }
    }
}
