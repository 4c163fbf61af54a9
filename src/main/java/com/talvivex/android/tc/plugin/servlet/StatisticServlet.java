/*
 * Answers a JavaScript statistics request with the framework's bound key from
 * CBFramework.getBindKey(). The key is wrapped in a one-field JSON object under KeyResponseData,
 * and no request data is read.
 */
package com.talvivex.android.tc.plugin.servlet;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.talvivex.android.libtc.network.delegate.simple.ErJsonObject;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.plugin.JsBaseServlet;
import com.talvivex.android.tc.plugin.action.JsAction;

import org.json.JSONObject;

/**
 * Js中使用的统计.
 */
public class StatisticServlet extends JsBaseServlet {

    @Override
    public int doRes() {
        return R.string.do_statistics;
    }

    @Override
    public Class[] doActs() {
        return new Class[] { StatisticAct.class };
    }

    private class StatisticAct implements JsAction {
        @Override
        public int keyRes() {
            return R.string.act_statistics_statistic;
        }

        @Override
        public void act(CBServletRequest request, CBTask<JSONObject> task) {
            String value = CBFramework.getBindKey();
            // KeyResponseData is inherited from the base servlet, the same key the other servlets
            // use for their returned values.
            JSONObject result = ErJsonObject.simpleObj(KeyResponseData, value);

            doJsResult(task, result);
        }
    }
}
