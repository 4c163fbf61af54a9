package com.talvivex.android.tc.slide.web.category;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.CBFrameworkListener;
import com.lanvelix.cbframework.messagecenter.CBMessageCenter;
import com.talvivex.android.libtc.common.ThreadFunc;
import com.talvivex.android.libtc.network.delegate.simple.ErJsonObject;
import com.talvivex.android.tc.plugin.JsServletFac;
import com.talvivex.android.tc.plugin.servlet.HandshakeServlet;

/**
 * Registers itself with CBFramework when constructed and leaves it in clean(). It forwards
 * session-restore outcomes to the handshake servlet as a success or failure result.
 */
public class ReHandshakeCategory extends Category implements CBFrameworkListener.SessionEventListener {

    public ReHandshakeCategory() {
        CBFramework.addListener(this);
    }

    @Override
    public void clean() {
        CBFramework.removeListener(this);
    }

    @Override
    public void onSessionEvent(final int event, final Object data) {
        // The servlet result is always delivered on the main thread, whatever thread raised the
        // event.
        ThreadFunc.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Event codes other than 3004 and 3005 send nothing to the servlet.
                HandshakeServlet servlet = JsServletFac.Handshake.serve();
                // 3004: session restored, 3005: session restore failed
                if (event == CBMessageCenter.EVENT_SESSION_HANDSHAKE_SUCCESS) {
                    servlet.handleNativeResult(ErJsonObject.simpleObj("success", "success"));
                } else if (event == CBMessageCenter.EVENT_SESSION_HANDSHAKE_FAILED) {
                    servlet.handleNativeResult(ErJsonObject.simpleObj("success", "failure"));
                }
            }
        });
    }

}
