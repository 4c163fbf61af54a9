/*
 * Provides one shared Apache HttpClient, built once as INSTANCE with a pooling connection manager
 * and fixed connect and read timeouts.
 */
package com.lanvelix.cbframework.communication;

import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 框架共用的http客户端：启动线程、任务线程和JS调用同时使用，所以用线程安全的连接池
 */
public class CBHttpClient extends DefaultHttpClient {

	/** 连接超时及等待空闲连接的超时（毫秒） */
	private static final int TIMEOUT_CONNECT = 15000;

	/** 读取超时（毫秒） */
	private static final int TIMEOUT_SO = 30000;

	/** 连接池大小 */
	private static final int MAX_CONNECTIONS = 10;

	public static final CBHttpClient INSTANCE = new CBHttpClient();

	private CBHttpClient() {
		// The superclass constructor needs the manager and params before the instance exists,
		// which is why static factory methods build them.
		super(createConnectionManager(), createParams());
	}

	private static PoolingClientConnectionManager createConnectionManager() {
		PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
		manager.setMaxTotal(MAX_CONNECTIONS);
		// The per-route limit equals the total limit, so a single host may use all 10 connections.
		manager.setDefaultMaxPerRoute(MAX_CONNECTIONS);
		return manager;
	}

	private static HttpParams createParams() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_SO);
		ConnManagerParams.setTimeout(params, TIMEOUT_CONNECT);
		return params;
	}
}
