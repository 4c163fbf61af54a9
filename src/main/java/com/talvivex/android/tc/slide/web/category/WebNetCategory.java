/*
 * Relays app-local broadcasts with the action "MessageHandleAction" to the web-net servlet. Each
 * intent's "MessageHandleStr" string extra is passed unchanged to handleNativeResult. The receiver
 * is registered in the constructor and removed in clean(), and the field holds it so the same
 * object is unregistered.
 */
package com.talvivex.android.tc.slide.web.category;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.tc.plugin.JsServletFac;
import com.talvivex.android.tc.plugin.servlet.WebNetServlet;

public class WebNetCategory extends Category {

    private BroadcastReceiver mWebNetReceiver;

    public WebNetCategory() {
        registerWebNetReceiver();
    }

    @Override
    public void clean() {
        unregisterWebNetReceiver();
    }

    private void registerWebNetReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If the extra is absent, getStringExtra returns null, and that null is forwarded
                // as it is.
                String webNetData = intent.getStringExtra("MessageHandleStr");
                callJsFunc(webNetData);
            }
        };

        IntentFilter filter = new IntentFilter("MessageHandleAction");
        LocalBroadcastManager.getInstance(WebApp.sharedInstance()).registerReceiver(receiver, filter) ;
        mWebNetReceiver = receiver;
    }

    private void unregisterWebNetReceiver() {
        LocalBroadcastManager.getInstance(WebApp.sharedInstance()).unregisterReceiver(mWebNetReceiver);
        mWebNetReceiver = null;
    }

    private void callJsFunc(String webNetData) {
        // serve() is called for every message, so no servlet reference is held between broadcasts.
        WebNetServlet servlet = JsServletFac.WebNet.serve();
        servlet.handleNativeResult(webNetData);
    }

}
