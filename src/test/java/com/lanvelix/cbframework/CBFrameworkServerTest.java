/*
 * Drives CBFramework's start-up end to end against a local StubServer, which is started before
 * each test and stopped after it. One listener records every framework callback as a string in a
 * shared list. Each test calls into the framework, then await idles the Robolectric main looper
 * until the matching event appears and removes it, so a later await on the same prefix waits for a
 * new event. Static framework state, such as the init, session and handshake states, the bind key
 * and files under PATH_RELEASE, is then checked directly.
 */
package com.lanvelix.cbframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvelix.cbframework.common.exception.CBException;
import com.lanvelix.cbframework.communication.CBCommunicationHelper;
import com.lanvelix.cbframework.security.CBSessionManager;
import com.lanvelix.cbframework.templatemanager.CBResourceFile;
import com.lanvelix.cbframework.templatemanager.CBResourceManager;
import com.lanvelix.cbframework.templatemanager.CBTemplateManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The framework's start-up against the stub server: data prepared (1001), handshake (3004/3005),
 * manifest checked and resources fetched, templates fetched, verified and decrypted, re-handshake.
 */
@RunWith(RobolectricTestRunner.class)
public class CBFrameworkServerTest {
    /**
     * Set to null by tests that stop it early, so stopServer does not stop it a second time.
     */
    private StubServer server;
    /**
     * CopyOnWriteArrayList lets await remove an entry inside its for-each loop without a
     * ConcurrentModificationException, since the loop walks a snapshot.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Events listener = new Events();

    /**
     * One object takes the init, session and communication callbacks, so a single
     * addListener/removeListener pair covers them. Each callback becomes a string with a fixed
     * prefix that await matches.
     */
    private class Events extends CBInitResultListener implements CBFrameworkListener.SessionEventListener,
            CBFrameworkListener.CBCommunicationEventListener {
        @Override
        public void onDataPrepareResult(boolean done) {
            events.add("data " + done);
        }

        @Override
        public void onManifestCheckResult(boolean done) {
            events.add("manifest " + done);
        }

        @Override
        public void onSessionEvent(int event, Object business) {
            // A handshake success with business JSON gives "3004 {...}"; the prefix "300" used by
            // the tests matches both 3004 and 3005.
            events.add(event + " " + business);
        }

        @Override
        public void onComplete(JSONObject result) {
            // Communication results become "http <code> <url>", e.g. "http 404 " followed by the
            // missing file's URL.
            events.add("http " + result.optInt("code") + " " + result.optString("url"));
        }
    }

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Registered before any test starts the framework, so no start-up event is missed.
        CBFramework.addListener(listener);
    }

    @After
    public void stopServer() {
        // Removed afterwards so this test's listener does not receive the next test's events.
        CBFramework.removeListener(listener);
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper until an event starting with prefix arrives; returns and drops it. */
    private String await(String prefix) throws Exception {
        // Ten-second budget. Each pass first idles the main looper so callbacks posted there run,
        // then scans the list, then sleeps 10 ms to let worker threads progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String event : events) {
                if (event.startsWith(prefix)) {
                    // Removing the match means two awaits on the same prefix need two events, as
                    // the two 404 checks below do.
                    events.remove(event);
                    return event;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no event " + prefix + " in " + events);
    }

    /**
     * Each await blocks until its event exists, whatever the arrival order. Together they require
     * a successful data preparation, a 3004 handshake whose business JSON starts with the expected
     * RETCODE, and a passing manifest check.
     */
    private void startFramework() throws Exception {
        CBFramework.initialization(RuntimeEnvironment.getApplication());
        assertEquals("data true", await("data"));
        assertTrue(await("300").startsWith("3004 {\"RETCODE\":\"AAAAAAA\""));
        assertEquals("manifest true", await("manifest"));
    }

    @Test
    public void startsHandshakesAndFetchesTheManifestsResources() throws Exception {
        startFramework();
        assertEquals(CBConstant.STATE_DONE, CBFramework.getInitState());
        assertEquals(CBFramework.STATE_SESSION_UNLOGIN, CBFramework.getSessionState());
        // Only the key's length, 40 characters, is pinned.
        assertEquals(40, CBSessionManager.getBindKey().length());
        // The resource fetched during start-up must be present and pass its check.
        assertTrue(new CBResourceFile(CBConstant.PATH_RELEASE + "js/cbui.js").isPass());
    }

    @Test
    public void fetchesVerifiesAndDecryptsATemplate() throws Exception {
        startFramework();
        // The local copy is deleted first, so the content read below cannot come from a file left
        // by an earlier run.
        File local = new File(CBConstant.PATH_RELEASE + CBTemplateManager.convertTemplateUrl("index.html"));
        local.delete();
        // A one-element array lets the lambda store the result, and the loop polls it for up to
        // ten seconds.
        final String[] html = new String[1];
        CBTemplateManager.getTemplateByUrl("index.html", (url, content) -> html[0] = content);
        long end = System.currentTimeMillis() + 10000;
        while (html[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(html[0], html[0].contains("CBUI.Bridge.call('echo.do'"));
        // The stored file's name must be exactly 40 lowercase hex digits, and the file must pass
        // its check.
        assertTrue(local.getName().matches("[0-9a-f]{40}") && new CBResourceFile(local.getPath()).isPass());
    }

    @Test
    public void aTamperedFileFailsItsSignatureAndIsFetchedAgain() throws Exception {
        startFramework();
        String path = CBConstant.PATH_RELEASE + "js/cbui.js";
        // Overwrites the single byte at offset 3, so the content changes but the length stays the
        // same.
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.seek(3);
            file.write('X');
        }
        assertFalse(new CBResourceFile(path).isPass());
        // A fresh resource check must detect the bad file and fetch it again. After that the
        // manifest event fires anew and the file passes.
        CBResourceManager.checkResource();
        assertEquals("manifest true", await("manifest"));
        assertTrue(new CBResourceFile(path).isPass());
    }

    @Test
    public void aStatusOtherThan200FailsWithItsCodeAndStatus() throws Exception {
        startFramework();
        String missing = CBConstant.URL_DATA + "missing.js";
        // For a missing file, businessRequest returns a package whose business bytes carry the
        // RETCODE checked next rather than throwing, and it raises one 404 communication event.
        byte[] business = CBCommunicationHelper.businessRequest(missing, new JSONObject()).getDataPackage().getBusiness();
        assertTrue(new String(business, "UTF-8").contains("\"RETCODE\":\"MPCC008\""));
        assertEquals("http 404 " + missing, await("http 404"));
        try {
            // fileDownload instead throws a CBException with its own code and raises a second 404
            // event, hence the second await.
            CBCommunicationHelper.fileDownload("missing.js", null);
            fail();
        } catch (CBException e) {
            assertEquals("MPCC012", e.getCode());
        }
        assertEquals("http 404 " + missing, await("http 404"));
    }

    @Test
    public void changeBaseUrlHandshakesAgainAndFailsWhenTheServerIsDown() throws Exception {
        startFramework();
        // the data and manifest addresses follow the new base
        CBFramework.changeBaseUrl("http://localhost:18080/");
        // Changing the base triggers a new handshake, which succeeds while the server runs.
        assertTrue(await("300").startsWith("3004 "));
        assertEquals("http://localhost:18080/cbframework/data/menu.xml", CBConstant.URL_MENU);
        // The manifest update reports done on return, and its communication event shows the fetch
        // went to the new base.
        CBResourceManager.updateResourceManifest();
        assertEquals(CBConstant.STATE_DONE, CBResourceManager.getResourceManifestUpdateState());
        await("http 200 http://localhost:18080/cbframework/data/resource.json");
        // Naming the same server by another host must also trigger a new handshake.
        CBFramework.changeBaseUrl("http://127.0.0.1:18080/");
        assertTrue(await("300").startsWith("3004 "));
        // With the server stopped, the next change must fail its handshake, leave the handshake
        // state failed and clear the bind key.
        server.stop();
        server = null;
        CBFramework.changeBaseUrl("http://127.0.0.1:18080/");
        assertTrue(await("300").startsWith("3005 {\"RETCODE\":\"MPCC005\""));
        assertEquals(CBConstant.STATE_FAILED, CBFramework.getHandshakeState());
        assertEquals(null, CBSessionManager.getBindKey());
    }

    @Test
    public void startsWithTheServerDown() throws Exception {
        // The server is stopped before initialization: data preparation still succeeds, but the
        // handshake fails and the manifest update ends failed. The manifest event is awaited only
        // for its arrival, not its value.
        server.stop();
        server = null;
        CBFramework.initialization(RuntimeEnvironment.getApplication());
        assertEquals("data true", await("data"));
        assertTrue(await("300").startsWith("3005 "));
        await("manifest");
        assertEquals(CBConstant.STATE_FAILED, CBResourceManager.getResourceManifestUpdateState());
    }
}
