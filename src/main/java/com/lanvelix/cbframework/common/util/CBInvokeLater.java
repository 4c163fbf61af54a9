/*
 * Queues runnables on the main thread's looper through one shared Handler, so they run after the
 * current main-thread work even when posted from the main thread.
 */
package com.lanvelix.cbframework.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程执行
 */
public class CBInvokeLater {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void post(Runnable runnable) {
		handler.post(runnable);
	}

	public static void postDelayed(Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}
}
