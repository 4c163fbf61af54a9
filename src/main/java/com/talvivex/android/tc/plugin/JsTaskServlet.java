/*
 * Base for servlets answered later by native code: the task stored before each action receives the
 * native result through doJsResult.
 */
package com.talvivex.android.tc.plugin;

import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.talvivex.android.tc.plugin.action.NativeAction;

import org.json.JSONObject;

public abstract class JsTaskServlet<T> extends JsBaseServlet implements NativeAction<T> {
    protected CBTask<JSONObject> mCurrentTask;

    @Override
    protected void willHandleJsRequest(CBServletRequest request, CBTask<JSONObject> task) {
        super.willHandleJsRequest(request, task);
        // Only one task is held, so a newer request replaces one not yet answered.
        mCurrentTask = task;
    }

    @Override
    public void handleNativeResult(T result) {
        doJsResult(mCurrentTask, result);
        mCurrentTask = null;
    }
}
