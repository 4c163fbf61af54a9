/*
 * Runs a client servlet for a page request on the executor, handing itself to the servlet so the
 * servlet can report results. A false return or a thrown exception becomes an error. Results can
 * arrive in parts, and cancel and timeout are passed on to the servlet by request id before the
 * task applies its own handling.
 */
package com.lanvelix.cbframework.webview.bridge.impl;

import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.taskexecutor.CBTaskListener;
import com.lanvelix.cbframework.webview.bridge.CBJSBridge;
import com.lanvelix.cbframework.webview.servlet.CBServlet;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

class ServletTask extends CBTask<JSONObject> {
	final CBJSBridgeBaseImp bridge;
	private final CBServlet servlet;
	private final CBServletRequest request;

	ServletTask(CBJSBridgeBaseImp bridge,CBTaskListener listener,CBServlet servlet,CBServletRequest request){
		super(listener);
		this.bridge = bridge;
		this.servlet = servlet;
		this.request = request;
	}

	public JSONObject notifyStart() {
		try {
			if (!servlet.handleRequest(request, this)) {
				error(null);
			}
		} catch (Exception e) {
			error(e);
		}
		return null;
	}

	@Override
	public JSONObject doTask() {
		return notifyStart();
	}

	public void successWithContinue(JSONObject data,boolean finished)
	{
		// A partial result carries continue=true so the page waits for more: success(data,false)
		// sends data with continue set, while success(data,true) sends it unchanged.
		if(!finished){
			try {
				data.put(CBJSBridge.ATTR_CONTINUE,true);
			} catch (JSONException e) {
			}
		}
		super.success(data,finished);
	}

	@Override
	public void success(JSONObject data,boolean finished)
	{
		successWithContinue(data,finished);
	}

	@Override
	public void cancel() {
		// The servlet is told first, by request id, so it can stop its work before the task
		// reports the cancel.
		servlet.cancelRequest(request.getId());
		super.cancel();
	}

	@Override
	public void timeout() {
		// The servlet is marked timed out by request id before the task runs its own timeout
		// handling.
		servlet.markTimeout(request.getId());
		super.timeout();
	}

}
