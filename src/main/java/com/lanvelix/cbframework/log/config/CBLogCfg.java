/*
 * Holds the log tag and the debug switch, which initialization sets from the application's
 * FLAG_DEBUGGABLE.
 */
package com.lanvelix.cbframework.log.config;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.lanvelix.cbframework.CBFramework;

/**
 * 日志配置：调试日志只在可调试的应用中输出
 */
public class CBLogCfg {

	private static final String TAG = "CBFramework";

	/**
	 * 初始化前输出全部日志
	 */
	private static boolean debug = true;

	/**
	 * 初始化，依据应用是否可调试决定是否输出调试日志
	 */
	public static void initialization() {
		Application application = CBFramework.getApplication();
		// While no Application is available, debug stays true, so debug logs keep printing until
		// initialization runs with one.
		if (application != null) {
			debug = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}
	}

	public static boolean isDebug() {
		return debug;
	}

	public static String getTag() {
		return TAG;
	}
}
