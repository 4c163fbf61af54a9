package com.lanvelix.cbframework.webview.servlet.impl;

import com.lanvelix.cbframework.storage.CBStorageManager;
import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.lanvelix.cbframework.webview.servlet.CBSingletonServletBase;

import org.json.JSONObject;

/**
 * storage.do over the framework's private storage: act=set stores data.value under data.key (no
 * value removes the key), act=get answers {"data": value}, without "data" when nothing is stored.
 */
public class CBStorageServlet extends CBSingletonServletBase {
    @Override
    public boolean handleRequest(CBServletRequest servletRequest, CBTask<JSONObject> task) throws Exception {
        String subAction = servletRequest.getParameter("act");
        JSONObject jsonData = servletRequest.getData();
        if (jsonData == null) {
            return false;
        }
        String key = jsonData.optString("key");
        JSONObject response = new JSONObject();
        if ("set".equals(subAction)) {
            if (!CBStorageManager.put(key, jsonData.opt("value"))) {
                task.error(null);
                return true;
            }
        } else if ("get".equals(subAction)) {
            response.put("data", CBStorageManager.getString(key));
        } else {
            return false;
        }
        task.success(response);
        return true;
    }
}
