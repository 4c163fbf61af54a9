package com.talvivex.android.tc.slide.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.CBWebViewExt;
import com.lanvelix.cbframework.menu.CBBusinessManger;
import com.lanvelix.cbframework.security.CBSessionManager;
import com.lanvelix.cbframework.templatemanager.CBResourceManager;
import com.lanvelix.cbframework.webview.servlet.CBServletManager;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.slide.web.CBWebActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/**
 * The app's start as Android runs it: WebApp, SplashActivity (handshake, manifest check and menu
 * check against the stub server), then CBWebActivity showing the start page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the splash as on a fresh install. */
    private ActivityController<SplashActivity> startSplash() throws Exception {
        if (CBFramework.getApplication() != null) {
            // An earlier test started the framework: CBConstant fixed PATH_RELEASE in that test's
            // files dir, and this test has a new one. One process has one files dir: link them,
            // then go back to the packed menu.
            File release = new File(app.getFilesDir(), "release");
            if (!release.exists()) {
                Files.createSymbolicLink(release.toPath(), Paths.get(CBConstant.PATH_RELEASE));
            }
            for (String name : new String[] {"menu.xml", "menu.xml.n", "business.xml"}) {
                new File(CBConstant.PATH_RELEASE + name).delete();
            }
        }
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** Runs the main looper until done holds or ms pass; returns whether it holds. */
    private static boolean waitFor(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }

    private Intent nextStarted(long ms) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, ms);
        return next[0];
    }

    @Test
    public void startsThroughHandshakeAndChecksToTheStartPage() throws Exception {
        server = StubServer.start();
        ActivityController<SplashActivity> splash = startSplash();
        Intent next = nextStarted(15000);
        assertEquals(CBWebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        assertEquals(CBConstant.STATE_DONE, CBSessionManager.getHandshakeState());
        assertEquals(CBConstant.STATE_DONE, CBResourceManager.getResourceManifestUpdateState());
        // the menu check found the server's newer menu and updated the changed page
        assertEquals("1.0.0.0.0.2", CBBusinessManger.getBusinessVersion("lock/gesture.html"));
        assertNotNull(CBServletManager.getServlet(app.getString(R.string.do_handshake)));
        assertNull(ShadowToast.getTextOfLatestToast());

        CBWebActivity web = Robolectric.buildActivity(CBWebActivity.class, next).setup().get();
        CBWebViewExt wv = web.findViewById(R.id.wv_cb);
        ShadowWebView page = shadowOf((WebView) wv.getChildAt(0));
        assertTrue(waitFor(() -> page.getLastLoadDataWithBaseURL() != null, 10000));
        ShadowWebView.LoadDataWithBaseURL loaded = page.getLastLoadDataWithBaseURL();
        assertTrue(loaded.data, loaded.data.contains("<title>TC</title>"));
        assertEquals("file://" + CBConstant.PATH_RELEASE, loaded.baseUrl);
    }

    @Test
    public void skipGoesStraightOnAndTheStartBehindOpensNothingMore() throws Exception {
        server = StubServer.start();
        ActivityController<SplashActivity> splash = startSplash();
        splash.get().findViewById(R.id.tv_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CBWebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        assertTrue(waitFor(() -> "1.0.0.0.0.2".equals(CBBusinessManger.getBusinessVersion("lock/gesture.html")), 15000));
        assertNull(nextStarted(1000));
    }

    @Test
    public void backendDownShowsNoErrorAndStillMovesOn() throws Exception {
        startSplash();
        Intent next = nextStarted(15000);
        assertEquals(CBWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CBConstant.STATE_FAILED, CBSessionManager.getHandshakeState());
        // the menu check gets the framework's error business, reads it as "no update" and says nothing
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
