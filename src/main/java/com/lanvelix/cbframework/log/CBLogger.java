/*
 * Writes framework logs to android.util.Log under one tag; debug output depends on CBLogCfg.
 */
package com.lanvelix.cbframework.log;

import android.util.Log;

import com.lanvelix.cbframework.log.config.CBLogCfg;

/**
 * 框架日志，输出到android.util.Log
 */
public class CBLogger {

	/**
	 * 调试日志，仅在CBLogCfg允许时输出
	 */
	public static void d(String msg) {
		if (CBLogCfg.isDebug()) {
			// String.valueOf logs a null message as "null".
			Log.d(CBLogCfg.getTag(), String.valueOf(msg));
		}
	}

	/**
	 * 信息日志
	 */
	public static void i(String msg) {
		Log.i(CBLogCfg.getTag(), String.valueOf(msg));
	}

	/**
	 * 异常日志
	 */
	public static void t(Throwable throwable) {
		// Passing the throwable as the last argument makes Log.e print its full stack trace.
		Log.e(CBLogCfg.getTag(), String.valueOf(throwable), throwable);
	}
}
