/*
 * Runnable that copies every page parameter of the servlet's web view into the response object it
 * was given; when the view has no parameters, the response is left unchanged.
 */
package com.lanvelix.cbframework.webview.servlet.impl;

import com.lanvelix.cbframework.log.CBLogger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * browser.do?act=init: 把页面参数(__url__和打开者传入的数据)放入应答
 */
class InitTask implements Runnable {

    final CBBrowserServlet servlet;
    private final JSONObject response;

    InitTask(CBBrowserServlet servlet, JSONObject response) {
        this.servlet = servlet;
        this.response = response;
    }

    @Override
    public void run() {
        JSONObject param = this.servlet.webview.getParam();
        if (param == null) {
            return;
        }
        Iterator<String> keys = param.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // Keys already in the response are overwritten, and a failing put is only logged
                // while the remaining keys are still copied.
                this.response.put(key, param.opt(key));
            } catch (JSONException e) {
                CBLogger.t(e);
            }
        }
    }
}
