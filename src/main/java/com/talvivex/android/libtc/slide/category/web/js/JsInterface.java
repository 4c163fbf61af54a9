/*
 * Base for the script bridge classes: each subclass reports one key from Name through
 * registerName, and all of them share one Handler.
 */
package com.talvivex.android.libtc.slide.category.web.js;

import android.os.Handler;
import android.os.Looper;

public abstract class JsInterface
{
    public abstract String registerName();

    /**
     * Bound to the main looper, so subclasses can move work onto the UI thread from script calls.
     */
    protected static final Handler handler = new Handler(Looper.getMainLooper());

    protected static class Name
    {
        public static final String WebView = "WebView";
        public static final String WebNet = "WebNet";
        public static final String Chart = "Chart";
        public static final String Network = "Network";
        public static final String SectionList = "SectionList";
    }

}
