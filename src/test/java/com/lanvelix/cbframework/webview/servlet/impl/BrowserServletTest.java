/*
 * Drives browser.do actions from a page the stub server serves and checks what reaches the hosting
 * view: the init reply, the title and back events, the msgbox dialog, and the opening, loading and
 * closing of pages. Each test takes a page from the base class with page() and waits on it with
 * loaded(). It then sends actions through call(), which waits for the reply, or send(), which
 * returns only the request id. listen() installs a listener whose callbacks write into the title
 * and wentBack fields, and the assertions poll these with waitFor because the callbacks arrive
 * asynchronously.
 */
package com.lanvelix.cbframework.webview.servlet.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.menu.CBBusinessManger;
import com.lanvelix.cbframework.webview.CBJSWebView;
import com.lanvelix.cbframework.webview.CBWebViewListener;
import com.talvivex.android.tc.slide.web.ServerPageTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** browser.do, called from pages the stub server serves. */
public class BrowserServletTest extends ServerPageTestBase {
    /**
     * Tests append the action name to this, so the query ends in act=init, act=setTitle and so on.
     */
    private static final String BROWSER = "client:///browser.do?act=";

    /**
     * Last title the listener received; it stays null until a setTitle reaches an installed
     * listener.
     */
    private String title;
    /**
     * Counts onGoBack callbacks: 1 after the back press before ready, still 1 after the back press
     * after ready, and 2 after close.
     */
    private int wentBack;

    /**
     * Replaces any listener on cbWebView with one that records titles and back events into the
     * fields above and ignores console messages.
     */
    private void listen() {
        cbWebView.setWebViewListener(new CBWebViewListener() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            }

            @Override
            public void onSetTitle(String pageTitle) {
                title = pageTitle;
            }

            @Override
            public void onGoBack() {
                wentBack++;
            }
        });
    }

    @Test
    public void pageCallsInitReadySetTitleMsgboxAndClose() throws Exception {
        CBJSWebView page = loaded(page());
        // a title with no listener set yet is dropped
        cbWebView.setWebViewListener(null);
        // No listener is set at this point, so this title is not recorded; listen() is installed
        // only afterwards.
        call(page, BROWSER + "setTitle", "{\"title\":\"Early\"}");
        listen();
        // init replies with the page's URL relative to the release root under __url__, here
        // index.html.
        assertEquals("index.html", call(page, BROWSER + "init", null).getString("__url__"));

        call(page, BROWSER + "setTitle", "{\"title\":\"Rates\"}");
        // The title reaches the listener asynchronously, so the test polls for up to 3000 ms
        // instead of asserting at once.
        assertTrue(waitFor(() -> "Rates".equals(title), 3000));

        call(page, BROWSER + "msgbox", "{\"title\":\"T\",\"message\":\"Saved\"}");
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Before ready the page cannot be asked, so back closes it at once.
        cbWebView.goBack();
        // Before ready, goBack calls onGoBack synchronously, so the count is checked with no wait.
        assertEquals(1, wentBack);
        call(page, BROWSER + "ready", null);
        cbWebView.goBack();
        // After ready, goBack asks the page by loading a URL that contains fun:history_back
        // instead of closing it, so wentBack stays at 1.
        assertTrue(waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("fun:history_back"), 3000));
        assertEquals(1, wentBack);

        call(page, BROWSER + "close", "{}");
        assertTrue(waitFor(() -> wentBack == 2, 3000));
    }

    /** The version the stub server's menu gives the lock page (the menu update would set it). */
    private static void lockPageUpdated() {
        CBBusinessManger.setBusinessVersion("lock/gesture.html", "1.0.0.0.0.2");
    }

    @Test
    public void openedPageAnswersItsOpenerWhenItCloses() throws Exception {
        lockPageUpdated();
        CBJSWebView opener = loaded(page());
        String id = send(opener, BROWSER + "openUrl", "{\"url\":\"lock/gesture.html\",\"param\":{\"data\":{\"from\":\"index\"}}}");
        // The opened page is added as a second child of cbWebView, and the next page() returns it,
        // as the init reply for lock/gesture.html confirms.
        assertTrue(waitFor(() -> cbWebView.getChildCount() == 2, 3000));
        CBJSWebView opened = loaded(page());

        JSONObject init = call(opened, BROWSER + "init", null);
        assertEquals("lock/gesture.html", init.getString("__url__"));
        // The param given to openUrl is handed to the opened page through its init reply.
        assertEquals("index", init.getJSONObject("data").getString("from"));

        // Closing with a body answers the opener's pending request with that body under data and
        // removes the opened page, leaving one child.
        call(opened, BROWSER + "close", "{\"picked\":\"7\"}");
        assertEquals("7", reply(opener, id).getJSONObject("data").getString("picked"));
        assertEquals(1, cbWebView.getChildCount());
    }

    @Test
    public void loadUrlResolvesAgainstTheCurrentPage() throws Exception {
        lockPageUpdated();
        CBJSWebView page = loaded(page());
        call(page, BROWSER + "loadUrl", "{\"url\":\"lock/gesture.html\"}");
        String release = "file://" + CBConstant.PATH_RELEASE;
        // Relative URLs resolve against the current page: from index.html at the release root,
        // lock/gesture.html is loaded with base URL release + lock/.
        assertTrue(waitFor(() -> (release + "lock/").equals(shadowOf(page).getLastLoadDataWithBaseURL().baseUrl), 10000));

        // Resolved against lock/gesture.html, ../index.html leads back to the release root, and
        // the loaded data is the index page.
        call(page, BROWSER + "loadUrl", "{\"url\":\"../index.html\"}");
        assertTrue(waitFor(() -> release.equals(shadowOf(page).getLastLoadDataWithBaseURL().baseUrl), 10000));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Ask the server"));
    }

    @Test
    public void unknownActAndUnopenablePageAreErrors() throws Exception {
        // An unknown act and an openUrl with an empty url both reply with result 1.
        assertEquals(1, call(page(), BROWSER + "nope", null).getInt("result"));
        assertEquals(1, call(page(), BROWSER + "openUrl", "{\"url\":\"\"}").getInt("result"));
    }
}
