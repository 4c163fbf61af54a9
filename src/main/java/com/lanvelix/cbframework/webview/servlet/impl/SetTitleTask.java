/*
 * Runnable that sets the bound web view's title from the data's title field; a missing field gives
 * an empty title.
 */
package com.lanvelix.cbframework.webview.servlet.impl;

import org.json.JSONObject;

/**
 * browser.do?act=setTitle: 设置页面标题(data.title)
 */
class SetTitleTask implements Runnable {

    final CBBrowserServlet servlet;
    private final JSONObject data;

    SetTitleTask(CBBrowserServlet servlet, JSONObject data) {
        this.servlet = servlet;
        this.data = data;
    }

    @Override
    public void run() {
        this.servlet.webview.setTitle(this.data.optString("title"));
    }
}
