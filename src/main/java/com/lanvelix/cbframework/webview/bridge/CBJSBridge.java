/*
 * Declares the contract between native code and a WebView page: the JSON attribute names and
 * command types both sides exchange, the result codes sent back to JavaScript, and the calls an
 * implementation must provide. Those calls send commands to the page, run script, track page load
 * and readiness, and handle incoming commands. A nested listener receives async and sync commands
 * coming from the page, and it is told whether the handshake after a page load completed or timed
 * out.
 */
package com.lanvelix.cbframework.webview.bridge;

import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.taskexecutor.CBTaskListener;

import org.json.JSONObject;

/**JS bridge 抽象接口
 * 
 *
 */
public interface CBJSBridge{

	static final String JAVASCRIPT_BRIDGE = "WebViewJavascriptBridge";

	static final String ATTR_DATA = "data";
	static final String ATTR_REQUEST_ID	= "requestId";
	static final String ATTR_RESPONSE_ID = "responseId";
	static final String ATTR_URL = "url";
	static final String ATTR_COMMAND_TYPE = "_type_";
	static final String ATTR_COMMAND_ID = "_id_";
	static final String ATTR_ERROR_MESSAGE = "errmsg";
	static final String ATTR_RESULT = "result";
	static final String ATTR_TIMEOUT = "timeout";
	static final String ATTR_CANCELABLE = "cancelable";
	static final String ATTR_BLOCK = "waiting";
	static final String ATTR_CONTINUE = "continue";

	/**
	 * Every outgoing command is delivered by calling this JavaScript function with the command
	 * JSON as its argument.
	 */
	static final String JSBF_SEND_MESSAGE = "CBUI.Bridge.sendMessage";

	/**
	 * The negative codes mark outcomes imposed on the native side (cancel, timeout), 0 is success
	 * and 1 is a handler error; each is written into the result attribute.
	 */
	static final int RESULT_CANCEL = -200;
	static final int RESULT_TIMEOUT = -100;
	static final int RESULT_ERROR = 1;
	static final int RESULT_SUCCESS = 0;

	static interface JSBridgeListener {
		void onAsyncJsCommand(JSONObject requestjson, CBTask<JSONObject> task);
		void onSyncJsCommand(JSONObject requestjson);
		void onHandshakeReady();
		void onHandshakeTimeout();
	}

	/**
	 * 发送一个Command到webview的javascript线程处理该命令
	 * 
	 * @param jscommand
	 * @param listener
	 */
	void sendCommand(JSONObject jscommand, CBTaskListener<JSONObject> listener);

	/**
	 * 发送一个Command到webview的javascript线程并同步等待处理结果
	 * 
	 * @param jscommand
	 * @return
	 */
	JSONObject sendCommand(JSONObject jscommand);

	/**
	 * 执行一段JS
	 */
	void doJs(String codesstring);

	void onPageLoad();

	void onPageReady();

	static final String COMMAND_TYPE_REQUEST = "request";
	static final String COMMAND_TYPE_RESPONSE = "response";
	static final String COMMAND_TYPE_TIMEOUT = "timeout";
	static final String COMMAND_TYPE_CANCEL = "cancel";

	/**
	 * Passed to the task executor as the timeout when an outgoing command has no timeout
	 * attribute.
	 */
	static final int JSCOMMAND_DEFAULT_TIMEOUT = 200; //默认JS命令超时时间.
	/**
	 * 5000 ms handed to Handler.postDelayed; if onPageReady has not arrived by then, the listener
	 * gets onHandshakeTimeout.
	 */
	static final long JSBRIDGE_HANDSHAKE_TIMEOUT = 5 * 1000; //超过JSBRIDGE_HANDSHAKE_TIMEOUT认为页面未加载完成.

	/** 用于处理一条js command，并返回结果 */
	public boolean handleJsCommand(JSONObject requestjson,JSONObject responsejson, Object rawrequest);
	
}
