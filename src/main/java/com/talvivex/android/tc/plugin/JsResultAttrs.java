/*
 * Result options; appendContinue marks this same object continuing, so calling it on the shared
 * Default changes all later default results.
 */
package com.talvivex.android.tc.plugin;

public class JsResultAttrs {
    public static JsResultAttrs Default = new JsResultAttrs();
    public boolean isContinue = false;

    public JsResultAttrs appendContinue() {
        this.isContinue = true;
        return this;
    }
}
