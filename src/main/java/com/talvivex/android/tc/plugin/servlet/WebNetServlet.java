/*
 * Connects JavaScript to a message service. Setup saves the server URL in the "MessageLocalStore"
 * preferences and subscribes MessageService to the given subjects. Register gives JavaScript a
 * random id and keeps its task in mTasks, and unregister removes that task by id.
 * handleNativeResult pushes a result string into the page by running the JavaScript function
 * MOWebData on a cached web view.
 */
package com.talvivex.android.tc.plugin.servlet;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.CBWebView;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.network.delegate.simple.ErJsonObject;
import com.talvivex.android.libtc.network.websocket.MessageService;
import com.talvivex.android.libtc.slide.view.ViewFunc;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.plugin.JsResultAttrs;
import com.talvivex.android.tc.plugin.JsTaskServlet;
import com.talvivex.android.tc.plugin.action.JsAction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Js中通过WebNet与后台交互.
 */
public class WebNetServlet extends JsTaskServlet<String> {

    @Override
    public int doRes() {
        return R.string.do_webnet;
    }

    @Override
    public Class[] doActs() {
        return new Class[] { SetupAct.class, RegisterAct.class, UnregisterAct.class };
    }

    @Override
    public void handleNativeResult(String result) {
        // The web view is looked up again when there is no cached reference, when it has been
        // collected, or when it is no longer attached to a window.
        if (mWebViewRef == null || mWebViewRef.get() == null || !mWebViewRef.get().isAttachedToWindow()) {
            // The lookup searches the current foreground activity for R.id.wv_cb and can yield
            // null.
            CBWebView webView = ViewFunc.findView(
                    WebApp.sharedInstance().runtimeManager().currentForegroundActivity(),
                    R.id.wv_cb);
            mWebViewRef = new WeakReference<>(webView);
        }

        // If the lookup found nothing, the result is dropped without error.
        if (mWebViewRef != null && mWebViewRef.get() != null) {
            // The result is wrapped as a JSON object under KeyResponseData, and
            // JSONObject.toString escapes quotes in it, so the text passed to MOWebData stays
            // valid script.
            String jsObj = ErJsonObject.simpleObj(KeyResponseData, result).toString();
            mWebViewRef.get().dojs("MOWebData("+jsObj+");");
        }
    }

    private class SetupAct implements JsAction {
        @Override
        public int keyRes() {
            return R.string.act_webnet_setup;
        }

        @Override
        public void act(CBServletRequest request, CBTask<JSONObject> task) {
            JSONObject params = request.getData();
            setup(params);
        }

        private void setup(JSONObject obj) {
            // Both "server" and "subjects" must be present; otherwise nothing is stored or
            // subscribed. No path through setup completes the task.
            if (obj == null || !obj.has(KeyServer) || !obj.has(KeySubjects)) {
                ErLog.e("WebNet setup, server or subjects is null!");
                return;
            }

            ErLog.d("WebNet will setup.");

            String url = obj.optString(KeyServer);
            JSONArray subjectArray = obj.optJSONArray(KeySubjects);
            Context context = WebApp.sharedInstance();
            SharedPreferences sp = context.getSharedPreferences("MessageLocalStore",
                    Context.MODE_PRIVATE);
            // apply writes the preference asynchronously.
            sp.edit().putString("MessageServer", url).apply();

            ArrayList<String> subjects = new ArrayList<>(subjectArray.length());
            final int size = subjectArray.length();
            for (int i = 0; i < size; ++i) {
                // optString converts each array element to a string, whatever its JSON type.
                subjects.add(subjectArray.optString(i));
            }

            MessageService.subscribe(context, subjects);
        }
    }

    private class RegisterAct implements JsAction {
        @Override
        public int keyRes() {
            return R.string.act_webnet_register;
        }

        @Override
        public void act(CBServletRequest request, CBTask<JSONObject> task) {
            ErLog.d("Js register to web net.");

            // A random UUID gives each registration its own key in mTasks.
            String registerId = UUID.randomUUID().toString();
            mTasks.put(registerId, task);

            JsResultAttrs attrs = new JsResultAttrs().appendContinue();
            // The id goes back with attributes from appendContinue(); JavaScript needs this id to
            // unregister later.
            doJsResult(task, ErJsonObject.simpleObj(KeyRegisterId, registerId), attrs);
            ErLog.d("register id: " + registerId);
        }
    }

    private class UnregisterAct implements JsAction {
        @Override
        public int keyRes() {
            return R.string.act_webnet_unregister;
        }

        @Override
        public void act(CBServletRequest request, CBTask<JSONObject> task) {
            ErLog.d("Js unregister from web net.");

            String unregisterId = request.getData().optString(KeyRegisterId);
            // Removing an unknown or empty id leaves the map unchanged, and "done" is still
            // returned.
            mTasks.remove(unregisterId);
            ErLog.d("unregister id: " + unregisterId);

            doJsResult(task, ErJsonObject.simpleObj(keyMessage, "done"));
        }
    }

    private static final String KeyServer = "server";
    private static final String KeySubjects = "subjects";
    /**
     * The same "moduleId" key carries the id out in the register response and back in the
     * unregister request.
     */
    private static final String KeyRegisterId = "moduleId";

    /**
     * Maps registration ids to the tasks of JavaScript callers that have registered.
     */
    private Map<String, CBTask<JSONObject>> mTasks = new ConcurrentHashMap<>();
    /**
     * Held weakly so the cached web view does not keep a finished activity alive.
     */
    private WeakReference<CBWebView> mWebViewRef;
}
