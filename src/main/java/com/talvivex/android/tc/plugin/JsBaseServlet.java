/*
 * Base for servlets that answer JavaScript requests by dispatching to action objects. The
 * constructor calls init, which asks the subclass for action classes via doActs and stores one
 * instance of each in mActionDict, keyed by the string of its keyRes resource. handleRequest posts
 * work to the main thread, where willHandleJsRequest runs first and then the action named by the
 * request's action parameter. Actions reply through doJsResult, which wraps the data with a
 * continue flag.
 */
package com.talvivex.android.tc.plugin;

import android.support.annotation.UiThread;

import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.lanvelix.cbframework.webview.servlet.CBSingletonServletBase;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.common.ResFunc;
import com.talvivex.android.libtc.common.ThreadFunc;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.plugin.action.JsAction;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsBaseServlet extends CBSingletonServletBase {
    protected JsActionDict mActionDict = new JsActionDict();

    protected static final String keyMessage = "success";
    protected static final String KeyResponseData = "wdata";

    /**
     * Hook run on the main thread before each action is looked up; it is empty here, and
     * subclasses override it to capture the request or task.
     */
    @SuppressWarnings("unused")
    @UiThread
    protected void willHandleJsRequest(CBServletRequest request, CBTask<JSONObject> task) {
    }

    /**
     * String resource id whose text is the key JsServletFac.registerJsServlets registers this
     * servlet under.
     */
    @UiThread
    public abstract int doRes();

    /**
     * Action classes to instantiate; the first declared constructor of each must accept this
     * servlet as its only argument.
     */
    public abstract Class[] doActs();

    public JsBaseServlet() {
        init();
    }

    @Override
    public boolean handleRequest(final CBServletRequest request, final CBTask<JSONObject> task) throws Exception {
        // Stays false only when request or task is null, in which case nothing is posted.
        boolean success = false;
        if (request != null && task != null) {
            ThreadFunc.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    willHandleJsRequest(request, task);
                    ResFunc res = WebApp.sharedInstance().resFunc();
                    final String act = request.getParameter(res.resString(R.string.action));
                    // A missing or unknown action name yields null, and then no action runs for
                    // this request.
                    final JsAction jsAction = mActionDict.get(act);
                    if (jsAction != null) {
                        jsAction.act(request, task);
                    }
                }
            });
            // True is returned as soon as the work is posted, before the action has run.
            success = true;
        }
        return success;
    }

    @UiThread
    protected void doJsResult(CBTask<JSONObject> task, Object data) {
        doJsResult(task, data, JsResultAttrs.Default);
    }

    @UiThread
    protected void doJsResult(CBTask<JSONObject> task, Object data, JsResultAttrs attrs) {
        if (task != null) {
            // Null data sends nothing, so the task gets no call from here.
            if (data != null) {
                if (attrs == null) {
                    attrs = JsResultAttrs.Default;
                }
                try {
                    JSONObject dict = new JSONObject();
                    dict.put("data", data);
                    // With Default, isContinue is false, so the result goes out with isFinished
                    // true; appendContinue reverses both flags.
                    boolean isFinished = !attrs.isContinue;
                    dict.put("continue", attrs.isContinue);
                    task.success(dict, isFinished);
                } catch (JSONException e) {
                    ErLog.exception(e);
                }
            }
        }
    }

    // Creates each action class through its first declared constructor, passing this servlet.
    private void init() {
        Class<JsAction> clazzes[] = doActs();
        if (clazzes != null && clazzes.length != 0) {
            Constructor<JsAction> construct;
            for (Class<JsAction> clazz : clazzes) {
                // A failure for one class is logged and skipped, so the remaining actions are
                // still created.
                try {
                    construct = (Constructor<JsAction>) clazz.getDeclaredConstructors()[0];
                    construct.setAccessible(true);
                    JsAction resAct = construct.newInstance(this);
                    mActionDict.put(resAct);
                } catch (Exception e) {
                    ErLog.exception(e);
                }
            }
        }
    }

    public static class JsActionDict extends HashMap<String, JsAction> {
        protected JsActionDict() {
        }

        public JsAction put(JsAction action) {
            ResFunc res = WebApp.sharedInstance().resFunc();
            // If two actions resolve to the same key string, the later one replaces the earlier.
            return super.put(res.resString(action.keyRes()), action);
        }
    }
}
