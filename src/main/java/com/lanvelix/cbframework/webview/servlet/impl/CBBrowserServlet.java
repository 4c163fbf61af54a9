/*
 * Handles browser bridge requests by dispatching on the "act" query parameter. Most actions are
 * posted through CBInvokeLater as task objects that reach back into this servlet, notably its
 * bound webview, and the request is answered with success right away. For openUrl, the posted
 * OpenUrlTask gives the answer instead. An unrecognized act returns false, meaning the request was
 * not handled here.
 */
package com.lanvelix.cbframework.webview.servlet.impl;

import com.lanvelix.cbframework.common.util.CBInvokeLater;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.ui.CBDialogManager;
import com.lanvelix.cbframework.webview.CBJSWebView;
import com.lanvelix.cbframework.webview.servlet.CBJSWebviewAware;
import com.lanvelix.cbframework.webview.servlet.CBServlet;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.lanvelix.cbframework.webview.servlet.CBSingletonServletBase;

import org.json.JSONObject;

public class CBBrowserServlet extends CBSingletonServletBase implements CBJSWebviewAware {
    /**
     * Set by bindJSWebview and read by the posted tasks, so binding must happen before they run.
     */
    CBJSWebView webview;
    @Override
    public boolean handleRequest(final CBServletRequest servletRequest, final CBTask<JSONObject> task) throws Exception {
        String subAction = servletRequest.getParameter("act");
        final JSONObject response = new JSONObject();
        CBLogger.d("----->"+subAction);
        final JSONObject jsonData = servletRequest.getData();
        if ("init".equals(subAction)) {
            // The same response object goes to InitTask and, right after, to task.success below.
            CBInvokeLater.post(new InitTask(this, response));
        }
        else if ("ready".equals(subAction)) {
            CBInvokeLater.post(new ReadyTask(this));
        }
        else if ("setTitle".equals(subAction)) {
            // setTitle and msgbox need a data object. Without one, the task fails with a null
            // error, but the request still counts as handled.
            if (jsonData == null) {
                task.error(null);
                return true;
            }
            CBInvokeLater.post(new SetTitleTask(this, jsonData));
        }
        else if ("msgbox".equals(subAction)) {
            if (jsonData == null) {
                task.error(null);
                return true;
            }
            String title = jsonData.optString("title", "");
            String message = jsonData.optString("message", "");
            // Unlike the other actions, the dialog is shown directly on the calling thread.
            CBDialogManager.showMsgDlg(title, message);
        }
        else if ("confirm".equals(subAction) || "input".equals(subAction)) {
            ;
        }
        else if ("close".equals(subAction)) {
            CBInvokeLater.post(new CloseTask(this, jsonData));
        }
        else if ("openUrl".equals(subAction)) {
            // Returning here skips the success call, and OpenUrlTask completes the task when the
            // opened view closes or fails to open. Without data, openUrl falls through to an
            // immediate empty success.
            if (jsonData != null) {
                String uri = jsonData.optString("url", "");
                CBInvokeLater.post(new OpenUrlTask(this, uri, jsonData, response, task));
                return true;
            }
        }
        else if ("loadUrl".equals(subAction)) {
            if (jsonData != null) {
                String url = jsonData.optString("url", "");
                CBInvokeLater.post(new LoadUrlTask(this, url, jsonData));
            }
        }
        else {
            // False tells the caller this act is not handled by this servlet.
            return false;
        }

        task.success(response);
        return true;
    }

    @Override
    public void bindJSWebview(CBJSWebView webview) {
        this.webview = webview;
        // The dialog manager takes this webview's context, so msgbox depends on a prior bind.
        CBDialogManager.bindContext(this.webview.getContext());
    }

    @Override
    public void cancelRequest(String serialNumber) {
    }

    @Override
    public CBServlet getInstance() {
        return this;
    }

    @Override
    public void markTimeout(String serialNumber) {
    }
}
