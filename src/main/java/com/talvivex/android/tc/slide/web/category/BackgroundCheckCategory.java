/*
 * Listens, from construction until clean(), for an app-local broadcast whose action is read from a
 * string resource, and answers each one by asking the runtime servlet to show the gesture lock.
 * The receiver is registered with LocalBroadcastManager on the application instance and kept in a
 * field so that clean() can remove that same object.
 */
package com.talvivex.android.tc.slide.web.category;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.plugin.JsServletFac;
import com.talvivex.android.tc.plugin.servlet.RuntimeServlet;

public class BackgroundCheckCategory extends Category {

    private BroadcastReceiver mBackgroundReceiver;

    public BackgroundCheckCategory() {
        registerBackgroundReceiver();
    }

    @Override
    public void clean() {
        unregisterBackgroundReceiver();
    }

    private void registerBackgroundReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                RuntimeServlet servlet = JsServletFac.Runtime.serve();
                servlet.displayGestureLock();
            }
        };

        // The action is resolved from resources once, at registration, so the filter matches only
        // that single action.
        String action = WebApp.sharedInstance().resFunc().resString(R.string.action_from_background);
        IntentFilter filter = new IntentFilter(action);
        LocalBroadcastManager.getInstance(WebApp.sharedInstance()).registerReceiver(receiver, filter);
        // Kept because unregistering needs the exact receiver instance that was registered.
        mBackgroundReceiver = receiver;
    }

    private void unregisterBackgroundReceiver() {
        LocalBroadcastManager.getInstance(WebApp.sharedInstance()).unregisterReceiver(mBackgroundReceiver);
        mBackgroundReceiver = null;
    }

}
