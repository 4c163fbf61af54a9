/*
 * Base WebView bridge that carries JSON commands in both directions. An outgoing command becomes a
 * SendCommandTask stored in pendingTasks under a random UUID and is sent by calling the page's
 * send function through doJs. When the page answers with a matching responseId, dispatchJsMessage
 * completes that task. Incoming requests are routed by URL scheme to a servlet that runs on the
 * executor, and its outcome goes back to the page through a JsResponseListener. onPageLoad and
 * onPageReady drive a handshake timer on the main looper, and sendCommand sends only once the page
 * is ready.
 */
package com.lanvelix.cbframework.webview.bridge.impl;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.lanvelix.cbframework.common.exception.CBParseException;
import com.lanvelix.cbframework.common.util.CBInvokeLater;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.taskexecutor.CBTaskExecuteService;
import com.lanvelix.cbframework.taskexecutor.CBTaskListener;
import com.lanvelix.cbframework.webview.CBJSWebView;
import com.lanvelix.cbframework.webview.bridge.CBJSBridge;
import com.lanvelix.cbframework.webview.servlet.CBJSWebviewAware;
import com.lanvelix.cbframework.webview.servlet.CBServlet;
import com.lanvelix.cbframework.webview.servlet.CBServletManager;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CBJSBridgeBaseImp implements CBJSBridge {
	WebView webView;
	CBJSBridgeBaseImp.JSBridgeListener listener;

	private boolean pageReady;

	/**
	 * Maps each outgoing requestId to its task until PendingRemoveListener removes it on
	 * completion; a response whose id is not in the map is ignored.
	 */
	Map<String, CBTask<JSONObject>> pendingTasks = Collections.synchronizedMap(new HashMap<String, CBTask<JSONObject>>());

	Handler mainHandler = new Handler(Looper.getMainLooper());

	public CBJSBridgeBaseImp(WebView webView, CBJSBridge.JSBridgeListener listener) {
		// JavaScript must be enabled for the javascript: URLs that doJs loads to run at all.
		webView.getSettings().setJavaScriptEnabled(true);
		this.webView = webView;
		this.listener = listener;
	}

	// 发送js指令 
	final void sendToJs(JSONObject jsonCommand) {
		// Example: the command {"a":1} becomes CBUI.Bridge.sendMessage({"a":1}), evaluated later
		// through doJs.
		this.doJs(String.format("%s(%s)", CBJSBridge.JSBF_SEND_MESSAGE, jsonCommand.toString()));
	}

	// JS Command submit to bridge
	protected JSONObject dispatchJsMessage(JSONObject jscommand) {

		// Returns null on every path, so the return value never answers the page; replies go out
		// through listeners.
		if (listener == null || jscommand == null) return null;

		try {
			// A responseId marks the page answering a native command, otherwise the requestId
			// makes it a new request; both ids are removed and replaced by the _type_ and _id_
			// pair so the branches below test a single pair.
			String responseId = (String) jscommand.remove(CBJSBridge.ATTR_RESPONSE_ID);

			if (responseId == null) {
				responseId = (String) jscommand.remove(CBJSBridge.ATTR_REQUEST_ID);
				jscommand.put(CBJSBridge.ATTR_COMMAND_TYPE, CBJSBridge.COMMAND_TYPE_REQUEST);
				jscommand.put(CBJSBridge.ATTR_COMMAND_ID, responseId);
			} else {
				jscommand.put(CBJSBridge.ATTR_COMMAND_TYPE, CBJSBridge.COMMAND_TYPE_RESPONSE);				
				jscommand.put(CBJSBridge.ATTR_COMMAND_ID, responseId);
			}    
			String cmdType = jscommand.optString(CBJSBridge.ATTR_COMMAND_TYPE,null);			
			String cmdId = jscommand.optString(CBJSBridge.ATTR_COMMAND_ID, null);

			if (cmdId != null && cmdType != null && CBJSBridge.COMMAND_TYPE_REQUEST.equals(cmdType)) {

				// Requests flagged sync are not handled here; only async requests are run.
				if(jscommand.optBoolean("sync")){
					// 同步命令在此不处理
					return null;
				}

				// This listener sends the outcome back under the page's id, so every failure path
				// below calls its onError rather than throwing.
				JsResponseListener jsListener = new JsResponseListener(this,cmdId);
				
				try {
					CBServletRequest request = new CBServletRequest(jscommand);
					CBTask<JSONObject> task;
					String servletPath;
					String reqScheme = request.getScheme();
					// client URLs pick a servlet by their path; any http or https URL goes to the
					// server.do servlet and runs as an HTTP task; any other scheme is reported to
					// the page as an error.
					if("client".equals(reqScheme)){
						servletPath = request.getPath();
					}
					else if("https".equals(reqScheme) || "http".equals(reqScheme)){
						servletPath = "server.do";
					}
					else
					{
						//URL scheme错误处做error、结束
						jsListener.onError(null);
						return null;
					}
					CBServlet servlet = CBServletManager.getServlet(servletPath);

					if (servlet != null && servlet.getInstance() != null) {
						CBServlet instance = servlet.getInstance();

						if (servlet instanceof CBJSWebviewAware) {
							((CBJSWebviewAware) servlet).bindJSWebview((CBJSWebView) webView);
						}
						if("server.do".equals(servletPath)){
							task = new ServletHttpTask(this, jsListener, instance, request);
						}
						else{
							task = new ServletTask(this, jsListener, instance, request);
						}
						// The task is submitted before listener.onAsyncJsCommand is told about it.
						CBTaskExecuteService.excute("default",task);
						listener.onAsyncJsCommand(jscommand, task);
					}
					else
					{
						jsListener.onError(null);
					}
				} catch (CBParseException e) {
					jsListener.onError(e);
				}
			}
			else if(cmdId != null && cmdType != null && CBJSBridge.COMMAND_TYPE_RESPONSE.equals(cmdType)){
				// response command
				CBTask<JSONObject> task = this.pendingTasks.get(cmdId);

				if (task != null) { 
					task.success(jscommand);
				}
			}
			else if(cmdId != null && cmdType != null && CBJSBridge.COMMAND_TYPE_CANCEL.equals(cmdType)){
				//TODO JS请求取消
			}
			else if(cmdId != null && cmdType != null && CBJSBridge.COMMAND_TYPE_TIMEOUT.equals(cmdType)){
				//TODO JS请求超时。
			}
		} catch (JSONException e) {
		}
		return null;
	}

	@Override
	public void onPageLoad() {
		Log.e("onPageLoad","onPageLoad");

		this.pageReady = false;

		// A reload before the previous handshake ended cancels the old timer so its posted timeout
		// cannot report on the new page.
		if (this.handshakeTimer != null) {
			this.handshakeTimer.cancelHandshake();
		}
		this.handshakeTimer = new HandshakeTimer();
		this.handshakeTimer.start();
	}

	@Override
	public void onPageReady() {
		Log.e("onPageReady","onPageReady");

		if (this.handshakeTimer != null) {
			this.handshakeTimer.completeHandshake();
		}

		this.pageReady = true;
	}

	@Override
	public void doJs(String codesstring) {
		CBInvokeLater.post(new JsEvaluateRunnable(this, codesstring));
	}

	@Override
	public JSONObject sendCommand(JSONObject jscommand) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void sendCommand(JSONObject jsCommand, CBTaskListener<JSONObject> listener) {
		// Before onPageReady nothing is sent and the caller's listener gets onTimeout at once;
		// constructing SendCommandTask registers it in pendingTasks and initializes it, so no
		// reference is kept.
		if (this.pageReady) {
			new SendCommandTask(listener,jsCommand);
		}
		else
		{
			listener.onTimeout();
		}
	}

	private HandshakeTimer handshakeTimer;

	/**
	 * One-shot timer in which handled lets timeoutRunnable act only once. timeoutMillis tells the
	 * runnable why it runs: 0 means completed and sends onHandshakeReady, -1 means cancelled and
	 * reports nothing, and any other value means the delay ran out and sends onHandshakeTimeout.
	 * Both early paths also remove the posted callback.
	 */
	private class HandshakeTimer
	{
		boolean handled = false;
		long timeoutMillis;

		private Runnable timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				if (handled) return;
				handled = true;

				if (timeoutMillis == 0) {
					mainHandler.removeCallbacks(timeoutRunnable);
					CBJSBridgeBaseImp.this.listener.onHandshakeReady();
				} else if (timeoutMillis == -1) {
					mainHandler.removeCallbacks(timeoutRunnable);
				}
				else
				{
					Log.e("CBJSBridgeBaseImp",timeoutMillis+" ");
					CBJSBridgeBaseImp.this.listener.onHandshakeTimeout();
				}
			}
		};

		public void start()
		{
			this.timeoutMillis = CBJSBridge.JSBRIDGE_HANDSHAKE_TIMEOUT;
			mainHandler.postDelayed(timeoutRunnable, timeoutMillis);
		}

		/**
		 * Runs the runnable directly; if the 5 s delay already fired, handled is true and
		 * onHandshakeReady is skipped.
		 */
		public void completeHandshake() {
			this.timeoutMillis = 0;
			timeoutRunnable.run();
		}

		public void cancelHandshake() {
			this.timeoutMillis = -1;
			timeoutRunnable.run();
		}
	}

	class SendCommandTask extends CBTask<JSONObject>{

		final CBJSBridgeBaseImp bridge = CBJSBridgeBaseImp.this;
		private JSONObject message;
		String requestId;

		public SendCommandTask(CBTaskListener<JSONObject> listener,JSONObject message) {
			this.message = message;
			// A random id keeps concurrent commands apart; the page must echo it back as
			// responseId.
			this.requestId = UUID.randomUUID().toString();
			pendingTasks.put(requestId, this);
			this.addTaskListener(new PendingRemoveListener(this));
			// The timeout is taken from the command's timeout attribute, otherwise
			// JSCOMMAND_DEFAULT_TIMEOUT (200).
			this.initialize(listener,message.optInt(CBJSBridge.ATTR_TIMEOUT,CBJSBridge.JSCOMMAND_DEFAULT_TIMEOUT),"default");
		}

		public JSONObject notifyStart() {
			try {
				// The requestId is written into the message only when the task runs, just before
				// sending.
				message.put(CBJSBridge.ATTR_REQUEST_ID, requestId);
				CBJSBridgeBaseImp.this.sendToJs(message);					
			} catch (JSONException e) {
				CBLogger.t(e);
			}
			return null;
		}

		@Override
		public JSONObject doTask() {
			return notifyStart();
		}

	}

}
