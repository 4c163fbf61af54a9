/*
 * Handles a JavaScript list-sort request. The single action reads the "data" array from the raw
 * request and, when one is present, opens the currency list drag screen over the current
 * foreground activity. The array is handed to that screen as a JSON string. The action does not
 * report anything back through its task.
 */
package com.talvivex.android.tc.plugin.servlet;

import android.app.Activity;
import android.os.Bundle;

import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.common.Navigator;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.constant.AppIntentKey;
import com.talvivex.android.tc.plugin.JsTaskServlet;
import com.talvivex.android.tc.plugin.action.JsAction;
import com.talvivex.android.tc.slide.currency.CurrencyListDragActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListDragServlet extends JsTaskServlet<JSONArray> {

    @Override
    public int doRes() {
        return R.string.do_list_sort;
    }

    @Override
    public Class[] doActs() {
        // ListSortAct is the only action class listed, so R.string.act_list_sort is the only
        // action key this servlet offers.
        return new Class[] { ListSortAct.class };
    }

    // 列表拖动排序处理事务.
    private class ListSortAct implements JsAction {
        @Override
        public int keyRes() {
            return R.string.act_list_sort;
        }

        @Override
        public void act(CBServletRequest request, CBTask<JSONObject> task) {
            JSONObject jsData = request.getRawRequest();
            // optJSONArray gives null both when "data" is missing and when it is not an array, and
            // in either case nothing is opened.
            JSONArray dragRawObj = jsData.optJSONArray("data");
            String dataStr = dragRawObj == null ? "[]" : dragRawObj.toString();

            if (dragRawObj != null) {
                startListDragActivity(dataStr);
            }
        }

        private void startListDragActivity(final String data) {
            // The drag screen is started from whichever activity is in the foreground when the
            // request arrives; with none, the request is only logged.
            Activity activity = WebApp.sharedInstance().runtimeManager().currentForegroundActivity();
            if (activity == null) {
                ErLog.e("startListDragActivity, activity is null!");
                return;
            }

            // The bundle writer stores the JSON text under AppIntentKey.ListDragJsonStr, the key
            // the drag activity is opened with, and translationInAnim is chained after the target
            // is set.
            Navigator.from(activity)
                .to(CurrencyListDragActivity.class, new Navigator.IntentBundleWriter() {
                    @Override
                    public void write(Bundle bundle) {
                        bundle.putString(AppIntentKey.ListDragJsonStr, data);
                    }
                })
                .translationInAnim();
        }
    }
}
