/*
 * Runs callers' work on one shared five-thread pool created at class load; run returns a Future
 * for Callables. After shutdown calls shutdownNow, further submissions are rejected by the
 * executor.
 */
package com.tallara.common.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadUtil {
	private static ExecutorService eService = Executors.newFixedThreadPool(5);
	private ThreadUtil(){}
	
	public static  Future<String>  run(Callable<String> task) {
		return eService.submit(task);
	}
	
	public static  void run(Runnable runnable) {
		eService.execute(runnable);
	}
	
	public static void shutdown() {
		if(eService != null)
			eService.shutdownNow();
	}
}
