/*
 * Contract for native modules called from pages: replies go through the task, while cancel and
 * timeout are keyed by the request's serial number.
 */
package com.lanvelix.cbframework.webview.servlet;

import com.lanvelix.cbframework.taskexecutor.CBTask;

import org.json.JSONObject;

/**
 * 页面通过client:///<name>?act=...调用的本地模块
 */
public interface CBServlet {
	/**
	 * 返回处理请求的实例
	 */
	CBServlet getInstance();

	/**
	 * 处理一个请求, 结果通过task返回; 返回false表示无法处理
	 */
	boolean handleRequest(CBServletRequest request, CBTask<JSONObject> task) throws Exception;

	void cancelRequest(String serialNumber);

	void markTimeout(String serialNumber);
}
