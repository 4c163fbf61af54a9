/*
 * Tests CBMessageCenter's dispatch by raising events from short-lived worker threads and catching
 * them with one listener per listener type. record asserts that it runs on the main looper thread
 * and appends to a log that is compared in order afterwards. The log stays empty until the main
 * looper is idled, even though the events were raised before the listeners existed, which shows
 * delivery is deferred to the main thread. Every listener is kept in added so removeListeners can
 * unregister it after each test.
 */
package com.lanvelix.cbframework.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.lanvelix.cbframework.CBFrameworkListener;
import com.lanvelix.cbframework.CBInitResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Framework events reach each listener of the matching type on the main thread, including
 * listeners added on the main thread after the event was raised, and listeners removing themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class CBMessageCenterTest {

    /**
     * A plain ArrayList is enough, because record only runs on the main thread, which it asserts.
     */
    private final List<String> log = new ArrayList<>();
    private final List<CBFrameworkListener> added = new ArrayList<>();

    private void add(CBFrameworkListener listener) {
        added.add(listener);
        CBMessageCenter.addListener(listener);
    }

    private void record(String event) {
        assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
        log.add(event);
    }

    @After
    public void removeListeners() {
        for (CBFrameworkListener listener : added) {
            CBMessageCenter.removeListener(listener);
        }
    }

    /**
     * join returns only after riseFrameworkEvent has returned, so consecutive raises keep their
     * order.
     */
    private static void riseOnWorker(final int id, final Object data) throws InterruptedException {
        Thread thread = new Thread(() -> CBMessageCenter.riseFrameworkEvent(id, data));
        thread.start();
        thread.join();
    }

    @Test
    public void dispatchesByListenerTypeOnMainThread() throws Exception {
        // The communication listener checks this same instance by identity, so it must receive the
        // object itself.
        JSONObject timing = new JSONObject().put("url", "u");
        // Raised before the listeners exist, as StartupThread may do before the splash adds them.
        riseOnWorker(CBMessageCenter.EVENT_DATA_PREPARE, 0);
        riseOnWorker(CBMessageCenter.EVENT_SESSION_HANDSHAKE_SUCCESS, "biz");
        riseOnWorker(CBMessageCenter.EVENT_MANIFEST_CHECK, true);
        riseOnWorker(CBMessageCenter.EVENT_NET_STATE_CHANGE, 2);
        riseOnWorker(CBMessageCenter.EVENT_COMMUNICATION, timing);
        // An id with no named constant goes to CustomEventListener, which logs its id and data.
        riseOnWorker(9001, "x");
        // Raised with data 0, the prepare event arrives as onDataPrepareResult(true). The manifest
        // event, raised with Boolean true, arrives as true.
        add(new CBInitResultListener() {
            @Override public void onDataPrepareResult(boolean ok) { record("prepare:" + ok); }
            @Override public void onManifestCheckResult(boolean ok) { record("manifest:" + ok); }
        });
        // The cast picks which functional listener interface each lambda implements, and that
        // interface decides which events it receives.
        add((CBFrameworkListener.SessionEventListener) (event, result) -> record("session:" + event + ":" + result));
        add((CBFrameworkListener.NetEventListener) state -> record("net:" + state));
        add((CBFrameworkListener.CBCommunicationEventListener) result -> record("comm:" + (result == timing)));
        add((CBFrameworkListener.CustomEventListener) (int id, int handle, Bundle bundle, Object data) -> record("custom:" + id + ":" + data));
        assertTrue(log.isEmpty());

        // Idling delivers all queued events in the order raised, each to the listener of its type;
        // the unmatched 9001 reaches only the custom one.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("prepare:true", "session:3004:biz", "manifest:true", "net:2", "comm:true",
                "custom:9001:x"), log);
    }

    @Test
    public void listenerRemovingItselfInCallbackMissesNothingElse() throws Exception {
        // Removes itself from inside its own callback. The other session listener must still get
        // that same event, and later events must skip only the removed listener.
        CBFrameworkListener.SessionEventListener once = new CBFrameworkListener.SessionEventListener() {
            @Override
            public void onSessionEvent(int event, Object result) {
                record("once:" + event);
                CBMessageCenter.removeListener(this);
            }
        };
        add(once);
        add((CBFrameworkListener.SessionEventListener) (event, result) -> record("always:" + event));
        add(new CBInitResultListener() {
            @Override
            public void onManifestCheckResult(boolean ok) {
                record("manifest:" + ok);
                CBMessageCenter.removeListener(this);
            }
        });

        // FAILED reaches both session listeners as 3005, and once removes itself; SUCCESS then
        // reaches only always, as 3004.
        riseOnWorker(CBMessageCenter.EVENT_SESSION_HANDSHAKE_FAILED, null);
        riseOnWorker(CBMessageCenter.EVENT_SESSION_HANDSHAKE_SUCCESS, null);
        // Raised with 1 and then 0: the listener gets only the first, as false, and removes
        // itself, so the 0 is never logged.
        riseOnWorker(CBMessageCenter.EVENT_MANIFEST_CHECK, 1);
        riseOnWorker(CBMessageCenter.EVENT_MANIFEST_CHECK, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("once:3005", "always:3005", "always:3004", "manifest:false"), log);
    }
}
