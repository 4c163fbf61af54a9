/*
 * One named JS operation; keyRes gives the string resource keying it in JsActionDict.
 */
package com.talvivex.android.tc.plugin.action;

import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;

import org.json.JSONObject;

public interface JsAction {
    void act(CBServletRequest request, CBTask<JSONObject> task);

    int keyRes();
}
