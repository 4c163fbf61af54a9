/*
 * Shows the security keyboard for a web view on an "act=show" request. The encryptor setting in
 * the request's data is normalized, and the keyboard and pending task are stored on the servlet. A
 * posted ShowKeyboardTask then merges the web view's keyboard configuration into the data and
 * shows the keyboard with this servlet's listener. hideSecurityKeyboard hides it and drops the
 * stored task.
 */
package com.lanvelix.cbframework.webview.servlet.impl;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.common.util.CBInvokeLater;
import com.lanvelix.cbframework.common.util.CBStringUtil;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.securitykeyboard.CBSecurityKeyboard;
import com.lanvelix.cbframework.securitykeyboard.CBSecurityKeyboardListener;
import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.CBJSWebView;
import com.lanvelix.cbframework.webview.servlet.CBJSWebviewAware;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.lanvelix.cbframework.webview.servlet.CBSingletonServletBase;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CBKeyboardServlet extends CBSingletonServletBase implements CBJSWebviewAware {
    CBJSWebView webview;
    CBSecurityKeyboard securityKeyboard;
    CBSecurityKeyboardListener listener = new KeyboardListener(this);
    /**
     * The pending show request: show replaces it, hideSecurityKeyboard clears it, and
     * handleRequest does not complete it.
     */
    CBTask<JSONObject> task;

    @Override
    public void bindJSWebview(CBJSWebView webview) {
        this.webview = webview;
    }

    /**
     * Copies every non-empty key from source into target as a string, overwriting existing keys,
     * so {"maxLength":6} arrives as "maxLength":"6". A null source copies nothing, and a failed
     * put is only logged while the loop continues.
     */
    public void copyConfig(JSONObject source, JSONObject target) {
        if (source != null) {
            Iterator<String> it = source.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = source.optString(key);
                if (!CBStringUtil.isEmpty(key)) {
                    try {
                        target.put(key, value);
                    } catch (JSONException e) {
                        CBLogger.d("keyboardcfg refresh error");
                    }
                }
            }
        }
    }

    @Override
    public boolean handleRequest(CBServletRequest servletRequest, CBTask<JSONObject> task) throws Exception {
        String subAction = servletRequest.getParameter("act");
        final JSONObject response = new JSONObject();
        CBLogger.d("----->" + subAction);

        if ("show".equals(subAction)) {
            final JSONObject jsonData = servletRequest.getData();
            // A missing encryptor becomes "default" and is written back. "false" in any letter
            // case is left as it was in the data, and any other value is rewritten unchanged.
            String encryptor = jsonData.optString("encryptor", null);
            if (encryptor == null) {
                encryptor = "default";
            } else if ("false".equalsIgnoreCase(encryptor)) {
                encryptor = null;
            }
            if (encryptor != null) {
                jsonData.put("encryptor", encryptor);
            }

            securityKeyboard = CBFramework.getSecurityKeyboard();
            // No success is sent here, so the stored task is left for later completion.
            this.task = task;
            CBInvokeLater.post(new ShowKeyboardTask(this, jsonData));
        } else if ("hide".equals(subAction)) {
        } else {
            // Any act other than show or hide is not handled here.
            return false;
        }

        return true;
    }

    public void hideSecurityKeyboard() {
        // Acts only once a keyboard has been obtained, so until then the task is kept.
        if (securityKeyboard != null) {
            securityKeyboard.hide();
            task = null;
        }
    }
}
