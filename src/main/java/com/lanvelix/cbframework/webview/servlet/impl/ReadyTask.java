/*
 * Runnable that tells the bound web view's JavaScript bridge the page reported ready.
 */
package com.lanvelix.cbframework.webview.servlet.impl;

/**
 * browser.do?act=ready: 页面已就绪, 完成握手
 */
class ReadyTask implements Runnable {

    final CBBrowserServlet servlet;

    ReadyTask(CBBrowserServlet servlet) {
        this.servlet = servlet;
    }

    @Override
    public void run() {
        this.servlet.webview.getJsBridge().onPageReady();
    }
}
