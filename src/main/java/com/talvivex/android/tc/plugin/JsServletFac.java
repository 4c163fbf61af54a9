/*
 * Holds one servlet instance per enum constant, created reflectively through each class's
 * no-argument constructor when the enum initializes. registerJsServlets registers every instance
 * with CBServletManager under the string of its doRes resource. The two lifecycle methods call
 * initialize or clean on those instances that implement Lifecycle. Because serve hands out that
 * same instance, registration, lifecycle calls and callers all share one object per servlet.
 */
package com.talvivex.android.tc.plugin;

import android.app.Activity;

import com.lanvelix.cbframework.webview.servlet.CBServletManager;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.common.ResFunc;
import com.talvivex.android.tc.plugin.action.Lifecycle;
import com.talvivex.android.tc.plugin.servlet.ChartServlet;
import com.talvivex.android.tc.plugin.servlet.DialogServlet;
import com.talvivex.android.tc.plugin.servlet.HandshakeServlet;
import com.talvivex.android.tc.plugin.servlet.KeyServlet;
import com.talvivex.android.tc.plugin.servlet.ListDragServlet;
import com.talvivex.android.tc.plugin.servlet.NavigateServlet;
import com.talvivex.android.tc.plugin.servlet.RuntimeServlet;
import com.talvivex.android.tc.plugin.servlet.ShareServlet;
import com.talvivex.android.tc.plugin.servlet.SnapshotServlet;
import com.talvivex.android.tc.plugin.servlet.StatisticServlet;
import com.talvivex.android.tc.plugin.servlet.StorageServlet;
import com.talvivex.android.tc.plugin.servlet.WebNetServlet;

import java.util.EnumSet;

public enum JsServletFac {
    ListDrag(ListDragServlet.class),
    WebNet(WebNetServlet.class),
    Chart(ChartServlet.class),
    Runtime(RuntimeServlet.class),
    Handshake(HandshakeServlet.class),
    Snapshot(SnapshotServlet.class),
    Share(ShareServlet.class),
    Storage(StorageServlet.class),
    Navigate(NavigateServlet.class),
    Dialog(DialogServlet.class),
    Key(KeyServlet.class),
    Statistic(StatisticServlet.class);

    /**
     * Stays null if creation threw; the exception is only logged.
     */
    private JsBaseServlet mSer;

    JsServletFac(Class ser) {
        try {
            mSer = (JsBaseServlet) ser.newInstance();
        } catch (Exception e) {
            ErLog.exception(e);
        }
    }

    /**
     * Unchecked cast: the caller chooses T, and a wrong choice fails with ClassCastException where
     * the result is assigned.
     */
    public <T extends JsBaseServlet> T serve() {
        if (mSer == null) {
            ErLog.e("not created yet.");
        }
        return (T) mSer;
    }

    public static void registerJsServlets() {
        ResFunc res = WebApp.sharedInstance().resFunc();
        // EnumSet.allOf iterates in declaration order, ListDrag first and Statistic last.
        EnumSet<JsServletFac> items = EnumSet.allOf(JsServletFac.class);
        for (JsServletFac item : items) {
            JsBaseServlet servlet = item.mSer;
            String doKey = res.resString(servlet.doRes());
            CBServletManager.INSTANCE.registServlet(doKey, servlet);
        }
    }

    /**
     * The Activity is handed to each Lifecycle servlet's initialize as its Context;
     * cleanLifecycleJsServlets makes the matching clean calls.
     */
    public static void initLifecycleJsServlets(Activity context) {
        Class<Lifecycle> clazz = Lifecycle.class;
        EnumSet<JsServletFac> items = EnumSet.allOf(JsServletFac.class);
        for (JsServletFac item : items) {
            JsBaseServlet servlet = item.serve();
            // Servlets that do not implement Lifecycle are skipped.
            if (clazz.isAssignableFrom(servlet.getClass())) {
                ((Lifecycle) servlet).initialize(context);
            }
        }
    }

    public static void cleanLifecycleJsServlets() {
        Class<Lifecycle> clazz = Lifecycle.class;
        EnumSet<JsServletFac> items = EnumSet.allOf(JsServletFac.class);
        for (JsServletFac item : items) {
            JsBaseServlet servlet = item.serve();
            if (clazz.isAssignableFrom(servlet.getClass())) {
                ((Lifecycle) servlet).clean();
            }
        }
    }
}
