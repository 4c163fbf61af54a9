/*
 * Switches the framework's base server URL for the handshake: envirType "1" selects the normal
 * server URL resource, and any other value, a missing one included, selects the virtual one.
 */
package com.talvivex.android.tc.plugin.servlet;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.plugin.JsTaskServlet;
import com.talvivex.android.tc.plugin.action.JsAction;

import org.json.JSONObject;

//
//	握手交易.
//
public class HandshakeServlet extends JsTaskServlet<JSONObject> {
	
	@Override public int doRes() {
		return R.string.do_handshake;
	}
	
	@Override public Class[] doActs() {
		return new Class[] {ChangeHandshakeAct.class};
	}
	
	private class ChangeHandshakeAct implements JsAction {
		
		/**
		 * 获取动作的名字.
		 *
		 * @return string resource id.
		 */
		@Override public int keyRes() {
			return R.string.act_handshake;
		}
		
		/**
		 * Nothing is sent back to the task; the only effect is the base URL change in CBFramework.
		 */
		@Override public void act(CBServletRequest request, CBTask<JSONObject> task) {
			String envType = request.getData().optString("envirType");
			
			int baseUrlRes = "1".equals(envType) ? R.string.url_server_base_normal : R.string.url_server_base_virtual;
			String baseUrl = WebApp.sharedInstance().resFunc().resString(baseUrlRes);
			
			CBFramework.changeBaseUrl(baseUrl);
		}
		
	}
	
}
