/*
 * Checks live message delivery from the stub server to the page. The page registers with webnet
 * and sends a setup naming a server and subjects. The resulting startService intents are fed by
 * hand to a MessageService built with Robolectric. The stub server's HTTP publish endpoint then
 * pushes text that must reach the page as a MOWebData call. Before each test the stored message
 * server is pointed at the local stub. After each test the service's static socket is closed and
 * the server stopped, so no connection carries over. publish returns how many clients were
 * reached, which tells a missed delivery apart from a duplicate one.
 */
package com.talvivex.android.tc.plugin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.koushikdutta.async.http.WebSocket;
import com.lanvelix.cbframework.webview.CBJSWebView;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.network.websocket.MessageService;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.slide.web.WebPageTestBase;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Live messages: the page sets up WebNet, MessageService subscribes, the stub server pushes. */
public class WebNetTest extends WebPageTestBase {
    /**
     * Subscribes to rates and news only; a publish to any other subject should reach no client.
     */
    private static final String SETUP = "{\"server\":\"ws://127.0.0.1:18081\",\"subjects\":[\"rates\",\"news\"]}";

    private StubServer server;
    /**
     * Built once from the first started intent and reused for later intents, as one running
     * service would be.
     */
    private ServiceController<MessageService> service;
    /**
     * Keeps rising across calls, so each startCommand gets a new start id.
     */
    private int startId;

    @Before
    public void startServer() throws Exception {
        // never the code's built-in address
        WebApp.sharedInstance().getSharedPreferences("MessageLocalStore", Context.MODE_PRIVATE).edit()
                .putString("MessageServer", "ws://127.0.0.1:18081").commit();
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        // socket is a static field of MessageService and would outlive the test. Its closed
        // callback is cleared first so the close does not reach the service's handler.
        WebSocket socket = ReflectionHelpers.getStaticField(MessageService.class, "socket");
        if (socket != null) {
            socket.setClosedCallback(null);
            socket.close();
            ReflectionHelpers.setStaticField(MessageService.class, "socket", null);
        }
        server.stop();
    }

    @Test
    public void pageGetsTheMessagesOfItsSubjectsOnly() throws Exception {
        CBJSWebView page = page();
        String id = send(page, url(R.string.do_webnet, R.string.act_webnet_register), null);
        JSONObject registered = reply(page, id);
        assertTrue(registered.getBoolean("continue"));
        String moduleId = registered.getJSONObject("data").getString("moduleId");

        send(page, url(R.string.do_webnet, R.string.act_webnet_setup), SETUP);
        runStartedServices();
        // Waits until the subscription is live before the page is checked.
        publishUntilDelivered("rates", "r1");
        assertTrue(waitFor(() -> pushed(page, "r1"), 5000));

        // Once the subscription is live, a subject outside the setup reaches 0 clients.
        assertEquals(0, publish("other", "o1"));
        publishUntilDelivered("news", "n1");
        assertTrue(waitFor(() -> pushed(page, "n1"), 5000));

        JSONObject done = call(page, url(R.string.do_webnet, R.string.act_webnet_unregister), "{\"moduleId\":\"" + moduleId + "\"}");
        assertEquals("done", done.getJSONObject("data").getString("success"));
        // Unregister ends the request, so continue is false.
        assertFalse(done.getBoolean("continue"));
    }

    @Test
    public void serviceSubscribesAgainAfterServerRestartAndNetworkChange() throws Exception {
        CBJSWebView page = page();
        send(page, url(R.string.do_webnet, R.string.act_webnet_setup), SETUP);
        runStartedServices();
        publishUntilDelivered("rates", "r1");

        // A restarted server starts with no subscribers; publishUntilDelivered keeps idling the
        // main looper until the service has connected and subscribed again.
        server.stop();
        server = StubServer.start();
        publishUntilDelivered("rates", "r2");
        assertTrue(waitFor(() -> pushed(page, "r2"), 5000));

        // After the connectivity broadcast, any startService intents it causes are run by hand.
        WebApp.sharedInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        runStartedServices();
        publishUntilDelivered("news", "n3");
        // one connection after the resubscribe, not two
        assertEquals(1, publish("news", "n4"));
        assertTrue(waitFor(() -> pushed(page, "n4"), 5000));
    }

    private static boolean pushed(CBJSWebView page, String text) {
        // A push arrives as a javascript URL loaded into the web view. Only the last loaded URL is
        // compared, so a later push hides an earlier one.
        return ("javascript:MOWebData({\"wdata\":\"" + text + "\"});").equals(shadowOf(page).getLastLoadedUrl());
    }

    /** Passes the intents given to startService on to MessageService, as the system would. */
    private void runStartedServices() throws Exception {
        // Waits for at least one started intent, then drains all of them in order, giving each a
        // startCommand.
        assertTrue(waitFor(() -> shadowOf(WebApp.sharedInstance()).peekNextStartedService() != null, 5000));
        for (Intent intent; (intent = shadowOf(WebApp.sharedInstance()).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(MessageService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Publishes until a client got it (a try that reached nobody changed nothing); returns how many. */
    private static int publishUntilDelivered(String subject, String text) throws Exception {
        // Gives up after 20000 ms, failing with the subject named.
        long end = System.currentTimeMillis() + 20000;
        int count;
        while ((count = publish(subject, text)) == 0) {
            assertTrue("nobody subscribed to " + subject, System.currentTimeMillis() < end);
            // lets the service's delayed reconnect run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Idling advances only the looper's clock; the sleep gives real time to the socket's
            // own threads.
            Thread.sleep(50);
        }
        return count;
    }

    private static int publish(String subject, String text) throws Exception {
        // POSTs the text as the body to the stub server's publish endpoint for the subject. The
        // answer's first token is the number of clients reached.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:18080/publish/" + subject).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream(); Scanner reply = new Scanner(in, "UTF-8")) {
            // A non-numeric answer throws NumberFormatException and fails the test.
            return Integer.parseInt(reply.next());
        }
    }
}
