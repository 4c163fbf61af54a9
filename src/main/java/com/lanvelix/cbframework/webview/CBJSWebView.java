/*
 * A transparent WebView that shows HTML strings rather than URLs. Each string is resolved against
 * a base URL that starts at the root given to the constructor and moves to the directory of each
 * loaded page. The view keeps the last HTML and parameters so reload can show them again. It
 * routes page commands such as going back or refreshing through a JS bridge, whose events go to a
 * WebViewBridgeListener. Closing and title changes are reported to the listener set through
 * setWebviewListener.
 */
package com.lanvelix.cbframework.webview;

import android.content.Context;

import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.taskexecutor.CBTaskListener;
import com.lanvelix.cbframework.taskexecutor.CBTaskListenerAdapter;
import com.lanvelix.cbframework.ui.CBDialogManager;
import com.lanvelix.cbframework.webview.bridge.CBJSBridge;
import com.lanvelix.cbframework.webview.bridge.impl.CBJSBridgeJavaInterfaceImp;
import com.lanvelix.cbframework.webview.bridge.impl.CBJSBridgePromptImp;

import org.json.JSONException;
import org.json.JSONObject;

public class CBJSWebView extends CBBaseWebView {
	/**
	 * Field initializers run after super() returns but before the constructor body, so both
	 * listeners exist when init builds the bridge.
	 */
	private CBTaskListener<JSONObject> defaultListener = new DefaultTaskListener(this);
	private CBJSBridge.JSBridgeListener bridgeListener = new WebViewBridgeListener(this);

	// WebView用于调用内外JS函数的gateway
	CBJSBridge jsBridge;
	// 是否还在读取首次进入数据
	boolean loading;
	private String baseURL;
	private JSONObject param;
	// 源文件显示地址的根目录
	private String rootURL;
	private String historyUrl;
	private String mimeType;
	private String encoding;
	// 即将显示的网页内容
	private String htmlData;
	// 是否正在重新加载
	private boolean reloading;

	/**
	 * 
	 * @param context
	 */
	public CBJSWebView(Context context) {
		super(context);
		init();
	}

	/**
	 * @param context
	 * @param baseURL
	 * @param mimeType
	 * @param encoding
	 * @param historyUrl
	 */
	public CBJSWebView(Context context, String baseURL, String mimeType, String encoding, String historyUrl) {
		super(context);
		this.baseURL = baseURL;
		// rootURL keeps the constructor's base so that later page loads can rebase relative to it;
		// baseURL starts out equal to it.
		this.rootURL = baseURL;
		this.mimeType = mimeType;
		this.encoding = encoding;
		this.historyUrl = historyUrl;

		String agent = getSettings().getUserAgentString();
		getSettings().setUserAgentString(agent + " CBClient");
		init();
	}

	/**
	 * 初始化JS桥梁和WebView客户端
	 */
	private void init() {
		CBDialogManager.bindContext(getContext());
		// 设置背景为透明效果
		setBackgroundColor(0);
		// 建立JS桥梁
		this.jsBridge = new CBJSBridgeJavaInterfaceImp(this, this.bridgeListener);
		// 构建WebView
		setWebViewClient(new WebViewClientImpl(this));
		// The prompt chrome client is installed only for a prompt-based bridge; otherwise the
		// chrome client from the base class stays.
		if (this.jsBridge instanceof CBJSBridgePromptImp) {
			setWebChromeClient(new WebChromePromptClient(this));
		}

	}

	private void reloadData() {
		loadData(this.htmlData, this.param, this.mimeType, this.encoding);
	}

	/**
	 * 关闭当前页面并通知关闭监听
	 * 
	 * @param retVal
	 */
	public void close(JSONObject retVal) {
		// Requires setWebviewListener to have been called first. That listener is told first, then
		// the close listener receives retVal.
		this.webviewListener.onGoBack();
		super.execClose(retVal);
	}

	/**
	 * 返回当前WEBVIEW注册的baseURL
	 * 
	 * @return
	 */
	public String getBaseURL() {
		return this.baseURL;
	}

	public CBJSBridge getJsBridge() {
		return this.jsBridge;
	}

	/**
	 * 获取当前页面参数
	 * 
	 * @return
	 */
	public JSONObject getParam() {
		return this.param;
	}

	/**
	 * 返回上一页
	 */
	@Override
	public void goBack() {
		// Replaces WebView's own history navigation: a "fun:history_back" command is sent through
		// the bridge, and HistoryBackListener receives the answer.
		JSONObject params = new JSONObject();
		try {
			params.put("url", "fun:history_back");
			sendCommand(params, new HistoryBackListener(this));
		} catch (JSONException e) {
			CBLogger.t(e);
		}
	}

	/**
	 * 加载一段数据到WEBVIEW
	 * 
	 * @param data
	 * @param mimeType
	 * @param encoding
	 */
	@Override
	public void loadData(String data, String mimeType, String encoding) {
		loadData(data, null, mimeType, encoding);
	}

	/**
	 * 跳转到指定页面
	 * 
	 * @param realUrl
	 * @param html
	 * @param param
	 */
	public void loadData(String realUrl, String html, JSONObject param) {
		int index = realUrl == null ? -1 : realUrl.lastIndexOf("/");
		String path;
		if (index == -1) {
			path = "";
		} else {
			path = realUrl.substring(0, index + 1);
		}
		this.baseURL = (this.rootURL + path);
		loadData(html, param, this.mimeType, this.encoding);
	}

	/**
	 * 以根目录为baseURL加载页面
	 * 
	 * @param html
	 * @param param
	 */
	public void loadData(String html, JSONObject param) {
		this.baseURL = this.rootURL;
		loadData(html, param, this.mimeType, this.encoding);
	}

	/**
	 * @param html
	 * @param param
	 * @param mimeType
	 * @param encoding
	 */
	public void loadData(String html, JSONObject param, String mimeType, String encoding) {
		// During reload the stored HTML is kept instead of being overwritten. The param is
		// replaced in both cases, and the current baseURL and historyUrl are always used.
		if (!this.reloading) {
			this.htmlData = html;
		}
		this.param = param;
		loadDataWithBaseURL(this.baseURL, this.htmlData, mimeType, encoding, this.historyUrl);
	}

	/**
	 * @param param
	 * @param callback
	 */
	public void refreshPage(JSONObject param, CBTaskListenerAdapter<JSONObject> callback) {
		// A null param sends nothing, and the callback is never called.
		if (param != null) {
			JSONObject params = new JSONObject();
			try {
				params.put("url", "fun:refresh_page");
				params.put("data", param);
				sendCommand(params, callback);
			} catch (JSONException e) {
				CBLogger.t(e);
			}
		}
	}

	/**
	 * 重对WebView重新加载一页
	 */
	@Override
	public void reload() {
		// Does nothing until a base URL exists. The flag is held only for the synchronous
		// reloadData call, so the stored HTML is reused.
		if (this.baseURL != null) {
			this.reloading = true;
			reloadData();
			this.reloading = false;
		}
	}

	/**
	 * 发送JS指令的共用入口
	 * 
	 * @param command
	 */
	public void sendCommand(JSONObject command) {
		// Uses the shared DefaultTaskListener when the caller supplies no callback.
		sendCommand(command, this.defaultListener);
	}

	/**
	 * @param command
	 * @param callback
	 */
	public void sendCommand(JSONObject command, CBTaskListener<JSONObject> callback) {
		this.jsBridge.sendCommand(command, callback);
	}

	/**
	 * 设置标题
	 * 
	 * @param name
	 */
	public void setTitle(String name) {
		// Like close, this needs a listener set through setWebviewListener.
		this.webviewListener.onSetTitle(name);
	}
}
