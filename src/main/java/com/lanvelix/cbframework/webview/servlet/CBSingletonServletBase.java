/*
 * Base for modules whose getInstance returns the module object itself; cancel and timeout notices
 * are ignored unless a subclass overrides them.
 */
package com.lanvelix.cbframework.webview.servlet;

import com.lanvelix.cbframework.taskexecutor.CBTask;

import org.json.JSONObject;

/**
 * 单例模块: 所有请求都由同一个对象处理
 */
public abstract class CBSingletonServletBase implements CBServlet {

	public CBSingletonServletBase() {
	}

	@Override
	public CBServlet getInstance() {
		return this;
	}

	@Override
	public abstract boolean handleRequest(CBServletRequest request, CBTask<JSONObject> task) throws Exception;

	@Override
	public void cancelRequest(String serialNumber) {
	}

	@Override
	public void markTimeout(String serialNumber) {
	}
}
