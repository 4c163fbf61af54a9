/*
 * Reports the outcome of a page request back to JavaScript. Each task callback becomes a JSON
 * message carrying a result code and the request's id as responseId, sent through the bridge's
 * sendMessage call. Errors wrap the parsed exception under data, while cancel and timeout send an
 * empty body.
 */
package com.lanvelix.cbframework.webview.bridge.impl;

import com.lanvelix.cbframework.common.exception.CBExceptionParser;
import com.lanvelix.cbframework.taskexecutor.CBTaskListenerAdapter;
import com.lanvelix.cbframework.webview.bridge.CBJSBridge;

import org.json.JSONException;
import org.json.JSONObject;

class JsResponseListener extends CBTaskListenerAdapter {
	final CBJSBridgeBaseImp bridge;
	private final String responseId;

	JsResponseListener(CBJSBridgeBaseImp bridge,String responseId){
		this.bridge = bridge;
		this.responseId = responseId;
	}

	/**
	 * Mutates the object it is given; on success that is the servlet's result, which gains the
	 * result and responseId keys before being sent.
	 */
	private void sendResult(int resultCode, JSONObject data) {
		try {
			data.put(CBJSBridge.ATTR_RESULT, resultCode);
			data.put(CBJSBridge.ATTR_RESPONSE_ID, responseId);
		} catch (JSONException e) {
		}
		bridge.sendToJs(data);
	}

	public void sendSuccess(JSONObject json) {
		sendResult(CBJSBridge.RESULT_SUCCESS, json);
	}

	@Override
	public void onCancel() {
		sendResult(CBJSBridge.RESULT_CANCEL, new JSONObject());
	}

	@Override
	public void onError(Exception error) {
		try {
			CBExceptionParser parser = new CBExceptionParser(error);
			JSONObject result = new JSONObject();
			result.put(CBJSBridge.ATTR_DATA, parser.getError());
			sendResult(CBJSBridge.RESULT_ERROR, result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(Object result) {
		sendSuccess((JSONObject)result);
	}

	@Override
	public void onTimeout() {
		sendResult(CBJSBridge.RESULT_TIMEOUT, new JSONObject());
	}
}
