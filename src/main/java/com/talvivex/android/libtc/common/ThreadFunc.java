package com.talvivex.android.libtc.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main looper or on a shared background pool; callable from any thread.
 */
public class ThreadFunc {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final ExecutorService threadPool = Executors.newCachedThreadPool();

    private ThreadFunc() {
    }

    public static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postToMainThread(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void postToThreadPool(Runnable runnable) {
        threadPool.execute(runnable);
    }
}
