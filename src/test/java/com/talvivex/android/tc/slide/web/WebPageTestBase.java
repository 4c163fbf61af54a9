package com.talvivex.android.tc.slide.web;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.CBWebViewExt;
import com.lanvelix.cbframework.webview.CBJSWebView;
import com.lanvelix.cbframework.webview.bridge.CBJSBridge;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.plugin.JsServletFac;

import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts CBWebActivity after the framework start-up (as HandShakeCategory does) and acts as its
 * page: requests go in through WebViewJavascriptBridge.sendMessage, replies come back as
 * javascript:CBUI.Bridge.sendMessage(...) loaded into the same web view.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WebPageTestBase {
    private static final String REPLY = "javascript:" + CBJSBridge.JSBF_SEND_MESSAGE + "(";

    protected ActivityController<CBWebActivity> controller;
    protected CBWebActivity activity;
    protected CBWebViewExt cbWebView;
    private final Map<WebView, String> seen = new IdentityHashMap<>();
    private int nextId;

    @Before
    public void startWebActivity() {
        CBFramework.initialization(RuntimeEnvironment.getApplication());
        JsServletFac.registerJsServlets();
        controller = Robolectric.buildActivity(CBWebActivity.class).setup();
        activity = controller.get();
        cbWebView = activity.findViewById(R.id.wv_cb);
    }

    @After
    public void finishWebActivity() {
        controller.pause().stop().destroy();
    }

    /** The text the screen's toolbar shows as its title. */
    protected static String toolbarTitle(Activity screen) {
        return ((TextView) screen.findViewById(R.id.er_toolbar_title)).getText().toString();
    }

    /** The page on top of the web view's stack. */
    protected CBJSWebView page() {
        return (CBJSWebView) cbWebView.getChildAt(cbWebView.getChildCount() - 1);
    }

    /** What the WebView does once a page has loaded (Robolectric fires no client callbacks). */
    protected static void pageLoaded(WebView page) {
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, "file:///", null);
        client.onPageFinished(page, "file:///");
    }

    /** Waits until page shows its template (fetched from the stub server), then loads it. */
    protected static CBJSWebView loaded(CBJSWebView page) throws Exception {
        assertTrue("template not shown", waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 10000));
        pageLoaded(page);
        return page;
    }

    protected static String url(int doRes, int actRes) {
        return "client:///" + RuntimeEnvironment.getApplication().getString(doRes) + "?act="
                + RuntimeEnvironment.getApplication().getString(actRes);
    }

    /** Sends {"requestId","url","data"} as the page does; returns the requestId. */
    protected String send(WebView page, String url, String data) throws Exception {
        String id = "r" + (++nextId);
        sendRaw(page, new JSONObject().put("requestId", id).put("url", url)
                .put("data", data == null ? null : new JSONObject(data)).toString());
        return id;
    }

    protected static void sendRaw(WebView page, String json) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface(CBJSBridge.JAVASCRIPT_BRIDGE);
        Method sendMessage = bridge.getClass().getMethod("sendMessage", String.class);
        sendMessage.setAccessible(true);
        sendMessage.invoke(bridge, json);
    }

    protected JSONObject call(WebView page, String url, String data) throws Exception {
        return reply(page, send(page, url, data));
    }

    protected JSONObject reply(WebView page, String id) throws Exception {
        JSONObject reply = reply(page, id, 5000);
        assertNotNull("no reply to " + id, reply);
        return reply;
    }

    /** The next reply to requestId id loaded into page within ms, or null. */
    protected JSONObject reply(WebView page, String id, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            idle();
            String last = shadowOf(page).getLastLoadedUrl();
            if (last != null && last != seen.get(page) && last.startsWith(REPLY)) {
                seen.put(page, last);
                JSONObject reply = new JSONObject(last.substring(REPLY.length(), last.length() - 1));
                if (id.equals(reply.optString("responseId"))) {
                    return reply;
                }
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds or ms pass; returns whether it holds. */
    protected static boolean waitFor(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            idle();
            if (done.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }
}
