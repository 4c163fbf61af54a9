/*
 * Shows a native alert dialog on the foreground activity when page script asks for one, and
 * answers the script with the index of the button the user taps.
 */
package com.talvivex.android.tc.plugin.servlet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.network.delegate.simple.ErJsonObject;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.plugin.JsBaseServlet;
import com.talvivex.android.tc.plugin.action.JsAction;

import org.json.JSONArray;
import org.json.JSONObject;

//
//	显示对话框.
//
public class DialogServlet extends JsBaseServlet {
	
	@Override public int doRes() {
		return R.string.do_dialog;
	}
	
	@Override public Class[] doActs() {
		return new Class[] {AlertAct.class};
	}
	
	private class AlertAct implements JsAction {
		
		@Override public int keyRes() {
			return R.string.act_dialog_alert;
		}
		
		/**
		 * Reads title, content and a buttons array of labels: index 0 becomes the positive, 1 the
		 * negative and 2 the neutral button. Labels beyond the third get no button, only an error
		 * log. The task is answered only from a button click, so a dialog without buttons never
		 * answers it.
		 */
		@Override
		public void act(CBServletRequest request, final CBTask<JSONObject> task) {
			JSONObject data = request.getData();
			
			Context context = WebApp.sharedInstance().runtimeManager().currentForegroundActivity();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(data.optString("title"));
			builder.setMessage(data.optString("content"));
			
			final JSONArray buttons = data.optJSONArray("buttons"); // 最多只有3个按钮
			
			if (buttons != null && buttons.length() >= 1) {
				int btnIndex = 0;
				builder.setPositiveButton(buttons.optString(btnIndex), click(btnIndex, task));
			}
			
			if (buttons != null && buttons.length() >= 2) {
				int btnIndex = 1;
				builder.setNegativeButton(buttons.optString(btnIndex), click(btnIndex, task));
			}
			
			if (buttons != null && buttons.length() >= 3) {
				int btnIndex = 2;
				builder.setNeutralButton(buttons.optString(btnIndex), click(btnIndex, task));
			}
			
			if (buttons != null && buttons.length() >= 4) {
				ErLog.e("Go die!");
			}
			
			builder.create().show();
		}
		
		/**
		 * The captured index is sent instead of which, so tapping the negative button sends "1",
		 * as a string, under KeyResponseData.
		 */
		private DialogInterface.OnClickListener click(final int btnIndex, final CBTask<JSONObject> task) {
			return new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doJsResult(task, ErJsonObject.simpleObj(KeyResponseData, String.valueOf(btnIndex)));
				}
			};
		}
		
	}
	
}
