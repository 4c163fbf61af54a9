package com.lanvelix.cbframework.webview.servlet.impl;

import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.securitykeyboard.CBSecurityKeyboardListener;
import com.lanvelix.cbframework.taskexecutor.CBTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the page's pending keyboard.do?act=show request with the keyboard's events:
 * {"event":"input"|"delete"|"done"|"cancel","text":masked text,"value":input value}. Input and
 * delete are continuing replies; done and cancel finish the request and hide the keyboard.
 */
class KeyboardListener implements CBSecurityKeyboardListener {
    final CBKeyboardServlet servlet;

    KeyboardListener(CBKeyboardServlet servlet) {
        this.servlet = servlet;
    }

    @Override
    public void onKeyboardPopup() {
    }

    @Override
    public void onInput(char c) {
        reply("input", false);
    }

    @Override
    public void onDelete() {
        reply("delete", false);
    }

    @Override
    public void onDone() {
        reply("done", true);
    }

    @Override
    public void onCancel() {
        reply("cancel", true);
    }

    private void reply(String event, boolean finished) {
        CBTask<JSONObject> task = servlet.task;
        JSONObject data = new JSONObject();
        try {
            data.put("event", event);
            data.put("text", servlet.securityKeyboard.getText());
            data.put("value", servlet.securityKeyboard.getValue());
        } catch (JSONException e) {
            CBLogger.d("keyboard reply error");
        }
        if (finished) {
            // Drops the kept task, so later keys are not answered.
            servlet.hideSecurityKeyboard();
        }
        if (task != null) {
            task.success(data, finished);
        }
    }
}
