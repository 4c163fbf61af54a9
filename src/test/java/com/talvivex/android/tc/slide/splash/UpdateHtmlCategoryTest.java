package com.talvivex.android.tc.slide.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.menu.CBBusinessManger;
import com.lanvelix.cbframework.templatemanager.CBResourceFile;
import com.lanvelix.cbframework.templatemanager.CBTemplateManager;
import com.talvivex.android.tc.slide.web.CBWebActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The splash screen's start-up against the stub server: after the manifest check,
 * UpdateHtmlCategory sends the menu's hash, downloads the server's newer menu, updates each page
 * whose version changed and then opens the web activity.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateHtmlCategoryTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        if (CBFramework.getApplication() != null) {
            // An earlier test in this sandbox fixed CBConstant's paths under its own files dir:
            // back to the packed menu there, and give this app the release dir it would have.
            for (String name : new String[] {"menu.xml", "menu.xml.n", "business.xml"}) {
                new File(CBConstant.PATH_RELEASE + name).delete();
            }
            new File(RuntimeEnvironment.getApplication().getFilesDir(), "release").mkdirs();
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the splash opens the next screen; its intent, or null. */
    private static Intent nextStarted() throws Exception {
        Intent next = null;
        long end = System.currentTimeMillis() + 15000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(10);
        }
        return next;
    }

    @Test
    public void checkUpdatesChangedPagesThenOpensTheWebActivity() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted();
        assertNotNull("the splash did not move on", next);
        assertEquals(CBWebActivity.class.getName(), next.getComponent().getClassName());
        // the version comes from the server's menu: downloaded, compared and the page updated
        assertEquals("1.0.0.0.0.2", CBBusinessManger.getBusinessVersion("lock/gesture.html"));
        CBResourceFile page = new CBResourceFile(CBConstant.PATH_RELEASE + CBTemplateManager.convertTemplateUrl("lock/gesture.html"));
        assertTrue(page.isPass());
        assertEquals("1.0.0.0.0.2", page.getVersion());
    }

    @Test
    public void checkWithNoLocalMenuKeepsTheDownloadedOne() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull("the splash did not move on", nextStarted());
        File release = new File(RuntimeEnvironment.getApplication().getFilesDir(), "release");
        File kept = new File(release, "menu.xml.n");
        new File(release, "menu.xml").delete();
        kept.delete();

        new UpdateHtmlCategory(splash).check();
        long end = System.currentTimeMillis() + 10000;
        while (!kept.exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the downloaded menu was not kept", kept.exists());
    }
}
