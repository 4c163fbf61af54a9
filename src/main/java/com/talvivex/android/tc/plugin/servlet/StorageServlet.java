/*
 * Key-value storage for JavaScript with two back ends: a HashMap held by this servlet instance and
 * the app-wide localStore. All four actions prefix keys with "Js_", so key "token" is stored as
 * "Js_token". The set actions return nothing to the task. The get actions return the value under
 * KeyResponseData, or "" when nothing is stored.
 */
package com.talvivex.android.tc.plugin.servlet;

import android.text.TextUtils;

import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.network.delegate.simple.ErJsonObject;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.plugin.JsBaseServlet;
import com.talvivex.android.tc.plugin.action.JsAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Js中本地存储.
 */
public class StorageServlet extends JsBaseServlet {

    @Override
    public int doRes() {
        return R.string.do_storage;
    }

    @Override
    public Class[] doActs() {
        return new Class[] { LocalGetAct.class, LocalSetAct.class, MemGetAct.class, MemSetAct.class };
    }

    private class MemSetAct implements JsAction {

        @Override
        public int keyRes() {
            return R.string.act_storage_memory_set;
        }

        @Override
        public void act(CBServletRequest request, CBTask<JSONObject> task) {
            JSONObject data = request.getData();
            // optString turns a missing "key" into "", so such a request uses the bare prefix
            // "Js_" as its key.
            String key = KeyPrefix + data.optString(Key);
            String value = data.optString(Value);
            // put replaces any earlier value for the same key, and no result is sent back.
            mMemStore.put(key, value);
        }
    }

    private class MemGetAct implements JsAction {

        @Override
        public int keyRes() {
            return R.string.act_storage_memory_get;
        }

        @Override
        public void act(CBServletRequest request, CBTask<JSONObject> task) {
            JSONObject data = request.getData();
            String key = KeyPrefix + data.optString(Key);
            // get returns null for an unknown key, which the check below turns into "".
            String value = mMemStore.get(key);
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            JSONObject result = ErJsonObject.simpleObj(KeyResponseData, value);
            doJsResult(task, result);
        }
    }

    private class LocalSetAct implements JsAction {
        @Override
        public int keyRes() {
            return R.string.act_storage_local_set;
        }

        @Override
        public void act(CBServletRequest request, CBTask<JSONObject> task) {
            JSONObject data = request.getData();
            String key = KeyPrefix + data.optString(Key);
            // A missing "value" is saved as "", which a later get cannot tell apart from an absent
            // key.
            String value = data.optString(Value);
            WebApp.sharedInstance().localStore().save(key, value);
        }
    }

    private class LocalGetAct implements JsAction {
        @Override
        public int keyRes() {
            return R.string.act_storage_local_get;
        }

        @Override
        public void act(CBServletRequest request, CBTask<JSONObject> task) {
            JSONObject data = request.getData();
            String key = KeyPrefix + data.optString(Key);
            // The "" default makes an absent key look the same as in the memory get.
            String value = WebApp.sharedInstance().localStore().get(key, "");
            JSONObject result = ErJsonObject.simpleObj(KeyResponseData, value);
            doJsResult(task, result);
        }
    }

    private static final String KeyPrefix = "Js_";
    private static final String Key = "key";
    private static final String Value = "value";
    /**
     * One map per servlet instance, shared by MemSetAct and MemGetAct and separate from
     * localStore, so the two back ends never see each other's values.
     */
    private Map<String, String> mMemStore = new HashMap<>();
}
