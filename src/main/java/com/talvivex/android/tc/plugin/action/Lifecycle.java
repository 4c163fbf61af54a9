/*
 * Hooks that JsServletFac calls on servlets implementing this interface.
 */
package com.talvivex.android.tc.plugin.action;

import android.content.Context;

public interface Lifecycle {
    void initialize(Context context);

    void clean();
}
