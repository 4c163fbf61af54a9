package com.talvivex.android.libtc.common;

import android.webkit.WebSettings;

import com.talvivex.android.libtc.WebApp;

import java.io.File;

public class DeviceFunc {

    /**
     * The WebView's default User-Agent, or the VM's when no WebView can be loaded.
     */
    public static String getDefaultUserAgent() {
        try {
            return WebSettings.getDefaultUserAgent(WebApp.sharedInstance());
        } catch (RuntimeException e) {
            ErLog.exception(e);
            return System.getProperty("http.agent");
        }
    }

    /**
     * The app's directory on external storage, which needs no permission; internal files when
     * no external storage is mounted.
     */
    public static String sdFilePath() {
        WebApp app = WebApp.sharedInstance();
        File dir = app.getExternalFilesDir(null);
        if (dir == null) {
            dir = app.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
