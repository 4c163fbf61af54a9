/*
 * Manages a full-screen web view that shows a gesture lock page over the foreground activity. The
 * register action stores the lock page URL, and displayGestureLock adds a CBWebViewExt over the
 * root view and loads it. The hide action removes the overlay but keeps the URL, while dismiss
 * also clears the URL. The overlay is tracked as a view tag under R.string.prm_runtime_lock_html:
 * a tag means the overlay is showing, so repeated display calls don't stack views.
 */
package com.talvivex.android.tc.plugin.servlet;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.lanvelix.cbframework.CBWebViewExt;
import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.slide.view.ViewFunc;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.plugin.JsBaseServlet;
import com.talvivex.android.tc.plugin.action.JsAction;

import org.json.JSONObject;

/**
 * Js中手势锁相关的处理.
 */
public class RuntimeServlet extends JsBaseServlet {
    @Override
    public int doRes() {
        return R.string.do_runtime;
    }

    @Override
    public Class[] doActs() {
        return new Class[] {
                AddGestureLockAct.class, HideGestureLockAct.class,
                DismissGestureLockAct.class };
    }

    public void displayGestureLock() {
        // Before any registration the field is null and after dismiss it is "", and
        // TextUtils.isEmpty treats both as not registered.
        if (TextUtils.isEmpty(mGestureLockHtml)) {
            ErLog.e("Not registered yet.");
            return;
        }

        // An existing tagged overlay is left as it is and is not reloaded.
        CBWebViewExt cbWebView = (CBWebViewExt) currentRootView()
                .getTag(R.string.prm_runtime_lock_html);
        if (cbWebView == null) {
            cbWebView = createGestureLockWebView();
            cbWebView.loadUrl(mGestureLockHtml);
        }
    }

    private CBWebViewExt createGestureLockWebView() {
        FrameLayout rootView = currentRootView();

        CBWebViewExt cbWebView = new CBWebViewExt(rootView.getContext());
        // The tag is set before the view is added, so any later lookup on this root finds it.
        rootView.setTag(R.string.prm_runtime_lock_html, cbWebView);
        rootView.addView(cbWebView);

        // MATCH_PARENT in both directions makes the overlay cover the whole root view.
        int wh = FrameLayout.LayoutParams.MATCH_PARENT;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(wh, wh);
        cbWebView.setLayoutParams(layoutParams);
        return cbWebView;
    }

    private void removeGestureLockWebView() {
        FrameLayout rootView = currentRootView();

        CBWebViewExt cbWebView = (CBWebViewExt) rootView.getTag(
                R.string.prm_runtime_lock_html);
        if (cbWebView != null) {
            rootView.removeView(cbWebView);
            // Clearing the tag lets the next displayGestureLock create a fresh overlay.
            rootView.setTag(R.string.prm_runtime_lock_html, null);
        }
    }

    private FrameLayout currentRootView() {
        Activity activity = WebApp.sharedInstance().runtimeManager().currentForegroundActivity();
        // When the activity has no R.id.root_content, the window's decor view is used instead and
        // is cast to FrameLayout.
        FrameLayout rootView = ViewFunc.findView(activity, R.id.root_content);
        if (rootView == null) {
            rootView = (FrameLayout) activity.getWindow().getDecorView();
        }
        return rootView;
    }

    private class DismissGestureLockAct implements JsAction {
        @Override
        public int keyRes() {
            return R.string.act_runtime_unregister_lock;
        }

        @Override
        public void act(CBServletRequest request, CBTask<JSONObject> task) {
            // Clearing the URL first means later displayGestureLock calls log and return until a
            // new register action arrives.
            mGestureLockHtml = "";
            removeGestureLockWebView();
            doJsResult(task, "");
        }
    }

    private class HideGestureLockAct implements JsAction {
        @Override
        public int keyRes() {
            return R.string.act_runtime_hide_lock;
        }

        @Override
        public void act(CBServletRequest request, CBTask<JSONObject> task) {
            // Unlike dismiss, the stored URL is kept, so displayGestureLock can show the lock
            // again.
            removeGestureLockWebView();
            doJsResult(task, "");
        }
    }

    private class AddGestureLockAct implements JsAction {
        @Override
        public int keyRes() {
            return R.string.act_runtime_register_lock;
        }

        @Override
        public void act(CBServletRequest request, CBTask<JSONObject> task) {
            // The request key is the text of the same string resource that serves as the view tag
            // id.
            String key = WebApp.sharedInstance().resFunc().resString(R.string.prm_runtime_lock_html);
            mGestureLockHtml = request.getData().optString(key);
            doJsResult(task, "");
        }
    }

    /**
     * Null until the first register action; read by displayGestureLock.
     */
    private String mGestureLockHtml;
}
