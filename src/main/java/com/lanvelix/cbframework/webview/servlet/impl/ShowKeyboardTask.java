/*
 * Shows the security keyboard on behalf of CBKeyboardServlet once its request is posted. It
 * fetches the keyboard if the servlet has none and merges the parent web view's keyboard
 * configuration into the request data. It then shows the keyboard on the servlet's bound web view
 * with the servlet's shared listener.
 */
package com.lanvelix.cbframework.webview.servlet.impl;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.webview.CBWebView;
import com.lanvelix.cbframework.webview.CBWebviewKeyboardListener;

import org.json.JSONObject;

class ShowKeyboardTask implements Runnable {

    final CBKeyboardServlet servlet;
    private final JSONObject data;

    ShowKeyboardTask(CBKeyboardServlet servlet, JSONObject data) {
        this.servlet = servlet;
        this.data = data;
    }

    @Override
    public void run() {
        // Covers a servlet whose keyboard field is still null when this runs.
        if (this.servlet.securityKeyboard == null) {
            this.servlet.securityKeyboard = CBFramework.getSecurityKeyboard();
        }

        CBWebView webView = (CBWebView) this.servlet.webview.getParent();
        CBWebviewKeyboardListener cbWebviewKeyboardListener = webView.getCbWebviewKeyboardListener();

        // Configuration keys from the listener override same-named keys from the request, as
        // strings. Without a listener, the request data is used alone.
        if (cbWebviewKeyboardListener != null) this.servlet.copyConfig(cbWebviewKeyboardListener.getConfig(), this.data);

        this.servlet.securityKeyboard.show(this.servlet.webview, this.servlet.listener, this.data);
    }
}
