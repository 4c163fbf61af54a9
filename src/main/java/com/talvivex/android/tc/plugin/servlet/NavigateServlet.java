/*
 * Opens another installed app on request from JavaScript. The app is found by the package name in
 * "Android_AppId" of the request data. When the package has no launch intent or its activity
 * cannot be started, an in-app web page opens "Android_DownloadURL" instead. The page is given a
 * title from resources. Either way, JavaScript gets an empty result once the attempt is made.
 */
package com.talvivex.android.tc.plugin.servlet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.common.Navigator;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.constant.AppIntentKey;
import com.talvivex.android.tc.plugin.JsBaseServlet;
import com.talvivex.android.tc.plugin.action.JsAction;
import com.talvivex.android.tc.slide.web.ExtraWebActivity;

import org.json.JSONObject;

/**
 * Js中导航相关.
 */
public class NavigateServlet extends JsBaseServlet {

    @Override
    public int doRes() {
        return R.string.do_navigate;
    }

    @Override
    public Class[] doActs() {
        return new Class[] { BankAct.class };
    }

    private class BankAct implements JsAction {
        @Override
        public int keyRes() {
            return R.string.act_navigate_lanvelix;
        }

        @Override
        public void act(CBServletRequest request, CBTask<JSONObject> task) {
            // With no request or no data the method returns before doJsResult, so the JavaScript
            // call gets no answer at all.
            if (request == null || request.getData() == null) {
                return;
            }

            JSONObject obj = request.getData();
            // optString turns a missing key into "", so both values are always non-null strings.
            String extraAppId = obj.optString("Android_AppId");
            String extraAppDownloadLink = obj.optString("Android_DownloadURL");
            openExtraApp(extraAppId, extraAppDownloadLink);
            doJsResult(task, "");
        }

        private void openExtraApp(String appId, final String downloadLink) {
            // The same foreground activity supplies the package manager, starts the other app and
            // hosts the fallback page.
            Activity activity = WebApp.sharedInstance().runtimeManager().currentForegroundActivity();
            PackageManager pm = activity.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(appId);

            try {
                // Throwing here sends the "not installed" case into the same catch as a failed
                // start, so both end at the download page.
                if (intent == null) {
                    throw new ActivityNotFoundException();
                }
                // NEW_TASK launches the other app in its own task rather than on top of this app's
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ErLog.w("未找到示例合作方Activity, 跳到下载页面.");
                Navigator.from(activity).to(ExtraWebActivity.class, new Navigator.IntentBundleWriter() {
                    @Override
                    public void write(Bundle bundle) {
                        // The title is read from resources when the bundle is written, and the
                        // download link is captured from the enclosing method's parameter.
                        String title = WebApp.sharedInstance().resFunc().resString(R.string.url_lanvelix_app_title);
                        bundle.putString("Title", title);
                        bundle.putString(AppIntentKey.ExtraWebUrl, downloadLink);
                    }
                });
            }
        }
    }
}
