/*
 * Runs the server.do servlet for an http or https page request as an HTTP task. The servlet
 * receives the task itself so it can report results. A false return or a thrown exception becomes
 * error, which reaches the JsResponseListener passed in. doTask returns null because results
 * arrive through the task.
 */
package com.lanvelix.cbframework.webview.bridge.impl;

import com.lanvelix.cbframework.communication.CBHttpTask;
import com.lanvelix.cbframework.taskexecutor.CBTaskListener;
import com.lanvelix.cbframework.webview.servlet.CBServlet;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;

import org.json.JSONObject;

class ServletHttpTask extends CBHttpTask {
	final CBJSBridgeBaseImp bridge;
	private final CBServlet servlet;
	private final CBServletRequest request;

	ServletHttpTask(CBJSBridgeBaseImp bridge,CBTaskListener listener,CBServlet servlet,CBServletRequest request){
		super(listener);
		this.bridge = bridge;
		this.servlet = servlet;
		this.request = request;
	}

	@Override
	public JSONObject doTask() {
		try {
			if (!servlet.handleRequest(request, this)) {
				error(null);
			}
		} catch (Exception e) {
			error(e);
		}
		return null;
	}
}
