/*
 * Sends business requests, session.do and storage.do from a page to the stub server and checks the
 * JSON replies. Business calls go through business(), which requires result 0 and returns the
 * echoed data object. Both session tests wait up to 10 s for the framework handshake to reach
 * STATE_DONE before calling, because their RETCODE checks change with the session state: it
 * differs after logout and returns after a new handshake.
 */
package com.lanvelix.cbframework.webview.servlet.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.webview.CBJSWebView;
import com.talvivex.android.tc.slide.web.ServerPageTestBase;

import org.json.JSONObject;
import org.junit.Test;

/** server.do, session.do and storage.do against the stub server. */
public class FrameworkServletsTest extends ServerPageTestBase {
    /** The business the stub server echoes for a business call from the page. */
    private JSONObject business(CBJSWebView page) throws Exception {
        JSONObject reply = call(page, "echo.do", "{\"TEXT\":\"hello\"}");
        assertEquals(0, reply.getInt("result"));
        return reply.getJSONObject("data");
    }

    @Test
    public void businessCallComesBackAsData() throws Exception {
        assertTrue(waitFor(() -> CBFramework.getHandshakeState() == CBConstant.STATE_DONE, 10000));
        JSONObject business = business(page());
        assertEquals("hello", business.getString("TEXT"));
        assertEquals("AAAAAAA", business.getString("RETCODE"));
    }

    @Test
    public void sessionLogsOutAndHandshakesAgain() throws Exception {
        assertTrue(waitFor(() -> CBFramework.getHandshakeState() == CBConstant.STATE_DONE, 10000));
        CBJSWebView page = page();
        JSONObject state = call(page, "client:///session.do?act=state", null).getJSONObject("data");
        assertEquals(CBConstant.STATE_DONE, state.getInt("handshakeState"));
        // Before any login the session reports STATE_SESSION_UNLOGIN, even though the handshake is
        // done.
        assertEquals(CBFramework.STATE_SESSION_UNLOGIN, state.getInt("sessionState"));

        call(page, "client:///session.do?act=logout", null);
        // After logout the same echo call still returns result 0, but its RETCODE differs.
        assertFalse("AAAAAAA".equals(business(page).getString("RETCODE")));

        // The handshake reply already carries STATE_DONE, and business calls get the earlier
        // RETCODE again right after it.
        state = call(page, "client:///session.do?act=handshake", null).getJSONObject("data");
        assertEquals(CBConstant.STATE_DONE, state.getInt("handshakeState"));
        assertEquals("AAAAAAA", business(page).getString("RETCODE"));
    }

    @Test
    public void storageSetsGetsAndRemoves() throws Exception {
        CBJSWebView page = page();
        call(page, "client:///storage.do?act=set", "{\"key\":\"k\",\"value\":\"v\"}");
        assertEquals("v", call(page, "client:///storage.do?act=get", "{\"key\":\"k\"}").getString("data"));
        // A set without a value removes the key, so the next get replies with no data field.
        call(page, "client:///storage.do?act=set", "{\"key\":\"k\"}");
        assertFalse(call(page, "client:///storage.do?act=get", "{\"key\":\"k\"}").has("data"));
    }
}
