/*
 * Runnable that closes the servlet's bound web view and passes the given data back as the return
 * value.
 */
package com.lanvelix.cbframework.webview.servlet.impl;

import org.json.JSONObject;

/**
 * browser.do?act=close: 关闭当前页面, data带回给打开者
 */
class CloseTask implements Runnable {

    final CBBrowserServlet servlet;
    private final JSONObject data;

    CloseTask(CBBrowserServlet servlet, JSONObject data) {
        this.servlet = servlet;
        this.data = data;
    }

    @Override
    public void run() {
        this.servlet.webview.close(this.data);
    }
}
