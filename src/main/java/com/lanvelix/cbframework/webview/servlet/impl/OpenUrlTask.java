/*
 * Opens a URL in a new view on behalf of an openUrl request. It takes the parent of the servlet's
 * bound JS web view as a CBWebView and opens the URL with the request's optional "param" object.
 * It then attaches an OpenUrlCloseListener carrying the same response and task, so the request is
 * answered when that view closes.
 */
package com.lanvelix.cbframework.webview.servlet.impl;

import com.lanvelix.cbframework.common.exception.CBException;
import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.CBWebView;

import org.json.JSONObject;

class OpenUrlTask implements Runnable {

    final CBBrowserServlet servlet;
    private final String url;
    private final JSONObject requestData;
    private final JSONObject response;
    private final CBTask task;

    OpenUrlTask(CBBrowserServlet servlet, String url, JSONObject requestData, JSONObject response, CBTask task) {
        this.servlet = servlet;
        this.url = url;
        this.requestData = requestData;
        this.response = response;
        this.task = task;
    }

    @Override
    public void run() {
        // The bound web view's parent must be a CBWebView, or the cast fails.
        CBWebView webView = (CBWebView) this.servlet.webview.getParent();
        // Null when "param" is absent or is not an object, and passed to openUrl as is.
        JSONObject param = this.requestData.optJSONObject("param");

        try {
            webView.openUrl(this.url, param)
                   .setWebViewOnCloseListener(new OpenUrlCloseListener(this, this.response, this.task));
        } catch (CBException e) {
            // When opening fails, the opener gets the error instead of waiting for a close.
            this.task.error(e);
        }
    }
}
