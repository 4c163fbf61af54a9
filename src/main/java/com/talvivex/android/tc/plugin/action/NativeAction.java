/*
 * Callback that receives a native result on the main thread.
 */
package com.talvivex.android.tc.plugin.action;

import android.support.annotation.UiThread;

public interface NativeAction<R> {
    @UiThread
    void handleNativeResult(R result);
}
