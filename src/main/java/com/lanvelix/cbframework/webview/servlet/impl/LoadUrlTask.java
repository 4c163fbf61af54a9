/*
 * Runnable that loads a URL with optional parameters into the CBWebView that contains the
 * servlet's web view.
 */
package com.lanvelix.cbframework.webview.servlet.impl;

import com.lanvelix.cbframework.common.exception.CBException;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.webview.CBWebView;

import org.json.JSONObject;

/**
 * browser.do?act=loadUrl: 在当前页面位置加载url, 参数为data.param
 */
class LoadUrlTask implements Runnable {

    final CBBrowserServlet servlet;
    private final String url;
    private final JSONObject data;

    LoadUrlTask(CBBrowserServlet servlet, String url, JSONObject data) {
        this.servlet = servlet;
        this.url = url;
        this.data = data;
    }

    @Override
    public void run() {
        // The cast relies on the servlet's web view sitting directly inside a CBWebView, which
        // provides loadUrl with parameters.
        CBWebView webView = (CBWebView) this.servlet.webview.getParent();
        try {
            // Without a param object, null is passed; a CBException from loading is only logged.
            webView.loadUrl(this.url, this.data.optJSONObject("param"));
        } catch (CBException e) {
            CBLogger.t(e);
        }
    }
}
