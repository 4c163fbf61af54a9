/*
 * Answers a deferred openUrl request when the opened web view closes: the close value is stored
 * under "data" in the response object shared with the original request, and the original task is
 * completed with success.
 */
package com.lanvelix.cbframework.webview.servlet.impl;

import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.CBWebViewOnCloseListener;

import org.json.JSONException;
import org.json.JSONObject;

class OpenUrlCloseListener implements CBWebViewOnCloseListener {

    final OpenUrlTask openTask;
    private final JSONObject response;
    private final CBTask task;

    OpenUrlCloseListener(OpenUrlTask openTask, JSONObject response, CBTask task) {
        this.openTask = openTask;
        this.response = response;
        this.task = task;
    }

    @Override
    public void onClose(JSONObject retVal) {
        try {
            this.response.put("data", retVal);
            this.task.success(this.response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
