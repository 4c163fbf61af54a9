/*
 * Captures the foreground activity as a bitmap and writes it to a fixed file under the path from
 * DeviceFunc.sdFilePath(). On success the file's absolute path goes back to JavaScript under
 * "filePath". On failure the message is shown as a toast, logged, and passed to the task as an
 * error.
 */
package com.talvivex.android.tc.plugin.servlet;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.common.BitmapFunc;
import com.talvivex.android.libtc.common.DeviceFunc;
import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.network.delegate.simple.ErJsonObject;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.plugin.JsBaseServlet;
import com.talvivex.android.tc.plugin.action.JsAction;

import java.io.File;

import org.json.JSONObject;

public class SnapshotServlet extends JsBaseServlet {

    @Override
    public int doRes() {
        return R.string.do_snapshot;
    }

    @Override
    public Class[] doActs() {
        return new Class[] { SnapShotAct.class };
    }

    // 截取当前Activity图片的处理事务.
    private class SnapShotAct implements JsAction {
        /**
         * Every capture uses this one file name in the same directory, so each snapshot replaces
         * the previous one.
         */
        private static final String SnapshotFileName = "snapshot_activity.png";

        @Override
        public int keyRes() {
            return R.string.act_snapshot_activity;
        }

        @Override
        public void act(CBServletRequest request, final CBTask<JSONObject> task) {
            Activity activity = WebApp.sharedInstance().runtimeManager().currentForegroundActivity();
            Bitmap snapshot = BitmapFunc.activitySnapshot(activity);
            File imgFile = new File(DeviceFunc.sdFilePath(), SnapshotFileName);
            // The outcome arrives through the delegate, so task is final to let the callbacks
            // complete it.
            BitmapFunc.Dump.dumpBitmap(snapshot, imgFile, new BitmapFunc.Dump.Delegate() {
                @Override
                public void onSuccess(File file) {
                    String path = file.getAbsolutePath();
                    doJsResult(task, ErJsonObject.simpleObj("filePath", path));
                    ErLog.d("Activity截图完成: " + path);
                }

                @Override
                public void onFailure(String msg) {
                    // The user sees the failure message directly, in addition to the error on the
                    // task.
                    WebApp.sharedInstance().showToast(msg);
                    ErLog.d("Activity截图失败:" + msg);
                    // The failure text is wrapped in an Exception so the JavaScript side gets an
                    // error rather than a result.
                    task.error(new Exception(msg));
                }
            });
        }
    }
}
