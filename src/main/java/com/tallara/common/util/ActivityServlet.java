/*
 * Answers the front end's activity.do call by writing a fixed error-level log line and completing
 * the task with an empty JSON object.
 */
package com.tallara.common.util;

import android.util.Log;

import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.lanvelix.cbframework.webview.servlet.CBSingletonServletBase;

import org.json.JSONObject;

/**
 * 对前端提供的 activity.do 接口，直接返回空结果。
 */
public class ActivityServlet extends CBSingletonServletBase {
    public static final String TAG = "activity.do";
    @Override
    public boolean handleRequest(CBServletRequest request, CBTask<JSONObject> task) throws Exception {
        Log.e(TAG,"--- xxx ---");
        // Whatever the request holds, the caller always receives an empty object.
        task.success(new JSONObject());
        return true;
    }
}
