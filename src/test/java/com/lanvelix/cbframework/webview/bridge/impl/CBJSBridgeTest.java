package com.lanvelix.cbframework.webview.bridge.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.lanvelix.cbframework.webview.CBJSWebView;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.slide.web.WebPageTestBase;

import org.json.JSONObject;
import org.junit.Test;

/** Requests the bridge cannot serve. */
public class CBJSBridgeTest extends WebPageTestBase {

    @Test
    public void unservableRequestsGetAnErrorOrNoReply() throws Exception {
        CBJSWebView page = page();
        // no such servlet, and a host other than the server's: error replies
        JSONObject error = call(page, "client:///nosuch.do?act=x", null);
        assertEquals(1, error.getInt("result"));
        assertEquals(1, call(page, "http://example.com/x.do", "{}").getInt("result"));

        // an unknown action of a tc servlet is never answered
        assertNull(reply(page, send(page, "client:///" + page.getContext().getString(R.string.do_storage) + "?act=nope", "{}"), 500));

        // without requestId the request is not dispatched at all
        String before = shadowOf(page).getLastLoadedUrl();
        sendRaw(page, "{\"url\":\"client:///browser.do?act=init\"}");
        waitFor(() -> false, 500);
        assertSame(before, shadowOf(page).getLastLoadedUrl());
    }
}
