/*
 * Enum singleton holding a concurrent map from module name to module; registration returns the
 * instance so calls can be chained.
 */
package com.lanvelix.cbframework.webview.servlet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 模块管理: 按名称(如browser.do)注册和查找模块
 */
public enum CBServletManager {
	INSTANCE;

	// 查找来自JavaBridge线程
	private final Map<String, CBServlet> servlets = new ConcurrentHashMap<String, CBServlet>();

	/**
	 * 注册模块, 同名的后注册者替换先注册者
	 */
	public CBServletManager registServlet(String name, CBServlet servlet) {
		servlets.put(name, servlet);
		return this;
	}

	/**
	 * @return 未注册时返回null
	 */
	public static CBServlet getServlet(String path) {
		// Static so callers can look up a module without referring to INSTANCE.
		return INSTANCE.servlets.get(path);
	}
}
