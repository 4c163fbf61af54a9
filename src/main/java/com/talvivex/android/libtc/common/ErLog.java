package com.talvivex.android.libtc.common;

import android.util.Log;

/**
 * Static logger for the app; every line goes to logcat under one tag.
 */
public class ErLog {

    private static final String TAG = "ErLog";

    private ErLog() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void exception(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
