/*
 * Checks the application that Robolectric builds from the manifest. The first test confirms it is
 * the shared instance and that its services exist. The second test registers a local receiver that
 * counts the return-from-background action. It then takes an activity to the foreground, to the
 * background and back, idling the main looper after each phase so posted work runs before the
 * count is checked.
 */
package com.talvivex.android.libtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebAppTest {

    @Test
    public void manifestApplicationStartsItsServices() {
        WebApp app = (WebApp) RuntimeEnvironment.getApplication();
        // sharedInstance must return the same object Robolectric created from the manifest.
        assertSame(app, WebApp.sharedInstance());
        assertNotNull(app.resFunc());
        assertNotNull(app.localStore());
        assertNotNull(app.networkClient());
        assertNotNull(app.runtimeManager());
        assertEquals("act", app.resFunc().resString(R.string.action));
    }

    @Test
    public void returnFromBackgroundIsBroadcastOnce() {
        WebApp app = WebApp.sharedInstance();
        // An array lets the anonymous receiver increment a counter from a final local.
        final int[] received = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter(app.resFunc().resString(R.string.action_from_background)));

        // setup runs create, start and resume, so the activity becomes the foreground one; a first
        // start is not a return from background and sends nothing.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(controller.get(), app.runtimeManager().currentForegroundActivity());
        assertEquals(0, received[0]);

        // Stopping and then restarting the same activity is the sequence that must fire the
        // broadcast exactly once.
        controller.pause().stop();
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received[0]);
    }
}
