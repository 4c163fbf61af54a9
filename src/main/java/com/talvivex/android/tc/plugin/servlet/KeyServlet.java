/*
 * Broadcasts native key results to every script page that has registered. RegisterAct keeps each
 * task under a fresh UUID and returns that id as moduleId. handleNativeResult sends one result to
 * all kept tasks, and UnregisterAct drops the task whose moduleId the script passes back.
 */
package com.talvivex.android.tc.plugin.servlet;

import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.network.delegate.simple.ErJsonObject;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.plugin.JsResultAttrs;
import com.talvivex.android.tc.plugin.JsTaskServlet;
import com.talvivex.android.tc.plugin.action.JsAction;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

//
//	按键.
//
public class KeyServlet extends JsTaskServlet<String> {
	
	/**
	 * A concurrent map, so registrations and removals can happen while handleNativeResult
	 * iterates, without ConcurrentModificationException.
	 */
	private Map<String, CBTask<JSONObject>> mTasks = new ConcurrentHashMap<>();
	
	private final static String KeyRegisterId = "moduleId";
	
	@Override public int doRes() {
		return R.string.do_key;
	}
	
	@Override public Class[] doActs() {
		return new Class[] {
				RegisterAct.class,
				UnregisterAct.class
		};
	}
	
	@Override
	public void handleNativeResult(String result) {
		// One object and one attrs instance are shared by every send; with no registrations
		// nothing is sent.
		JsResultAttrs attrs = new JsResultAttrs().appendContinue();
		final JSONObject obj = ErJsonObject.simpleObj(KeyResponseData, result);
		
		for (CBTask<JSONObject> unit : mTasks.values()) {
			doJsResult(unit, obj, attrs);
		}
		
	}
	
	private class RegisterAct implements JsAction {
		
		@Override public int keyRes() {
			return R.string.act_webnet_register;
		}
		
		@Override
		public void act(CBServletRequest request, CBTask<JSONObject> task) {
			ErLog.d("Js register to key servlet.");
			
			String registerId = UUID.randomUUID().toString();
			
			// The task stays in the map after this reply, so later broadcasts can reach it.
			mTasks.put(registerId, task);
			
			JsResultAttrs attrs = new JsResultAttrs().appendContinue();
			doJsResult(task, ErJsonObject.simpleObj(KeyRegisterId, registerId), attrs);
			
			ErLog.d("register id: " + registerId);
		}
	}
	
	private class UnregisterAct implements JsAction {
		
		@Override public int keyRes() {
			return R.string.act_webnet_unregister;
		}
		
		/**
		 * A missing moduleId reads as the empty string and removes nothing; the reply says done
		 * either way.
		 */
		@Override
		public void act(CBServletRequest request, CBTask<JSONObject> task) {
			ErLog.d("Js unregister from key servlet.");
			
			JSONObject data = request.getData();
			String unregisterId = data.optString(KeyRegisterId);
			
			mTasks.remove(unregisterId);
			
			ErLog.d("unregister id: " + unregisterId);
			doJsResult(task, ErJsonObject.simpleObj(keyMessage, "done"));
		}
	}
	
}
