/*
 * Runs NetworkTask subclasses through the application's network client against a local HTTP
 * server, and checks the callback order and the headers the server saw. Before each test the
 * server starts on a free loopback port. It records each request's Cookie header and answers /ok
 * with 200 "hello" and any other path with 404 "missing". TextTask reads the whole body into a
 * string, and Recorder logs the callbacks in order. run() executes a task and pumps the main
 * looper until done is logged or 10 s pass.
 */
package com.talvivex.android.libtc.network.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.network.delegate.NetworkResult;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTaskTest {

    private HttpServer server;
    private String base;
    /**
     * Cookie header of each request in arrival order, or the text "null" when a request had none.
     */
    private final List<String> cookiesSeen = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 makes the system pick a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // getFirst returns null when no Cookie header was sent, and String.valueOf turns
                // that into "null".
                cookiesSeen.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
                boolean ok = exchange.getRequestURI().getPath().equals("/ok");
                byte[] body = (ok ? "hello" : "missing").getBytes("UTF-8");
                // The body length is given up front as the content length, so it must match the
                // bytes written.
                exchange.sendResponseHeaders(ok ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once and frees its port for the next test.
        server.stop(0);
    }

    static class Recorder implements NetworkResult {
        final List<String> events = new ArrayList<>();

        @Override
        public boolean networkWillStart(NetworkTask<?> task) {
            // Returning true lets every task start; the start itself is not logged.
            return true;
        }

        @Override
        public void networkCanceled(NetworkTask<?> task) {
            events.add("canceled");
        }

        @Override
        public void networkDone(NetworkTask<?> task) {
            events.add("done");
        }

        @Override
        public void networkFailed(NetworkTask<?> task) {
            // The task's error code is logged with the failure, so the expected code is part of
            // the asserted list.
            events.add("failed:" + task.getErrorCode());
        }
    }

    static class TextTask extends NetworkTask<Recorder> {
        String body;

        TextTask(String url, Recorder recorder) {
            super(url, recorder);
        }

        @Override
        protected Closeable handleInputStream(int size, InputStream inputStream) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            // Reads in 256-byte chunks until read stops returning a positive count.
            for (int n; (n = inputStream.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            body = out.toString("UTF-8");
            return inputStream;
        }
    }

    private Recorder run(TextTask task) throws InterruptedException {
        Recorder recorder = task.callback;
        WebApp.sharedInstance().networkClient().execute(task);
        long deadline = System.currentTimeMillis() + 10000;
        // Callbacks posted to the main looper run only when it is idled, so the loop idles and
        // sleeps until done is logged or 10000 ms pass. On timeout the recorder is returned as it
        // stands, and the assertion then shows the events seen so far.
        while (!recorder.events.contains("done") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return recorder;
    }

    @Test
    public void getSendsWebViewCookieAndReadsBody() throws Exception {
        // The cookie is set in the WebView cookie store for this URL, and the server must see it
        // in the request.
        CookieManager.getInstance().setCookie(base + "/ok", "sid=abc");
        TextTask task = new TextTask(base + "/ok", new Recorder());
        assertEquals("[done]", run(task).events.toString());
        assertEquals("hello", task.body);
        assertTrue(cookiesSeen.get(0), cookiesSeen.get(0).contains("sid=abc"));
    }

    @Test
    public void errorStatusFailsThenDone() throws Exception {
        TextTask task = new TextTask(base + "/missing", new Recorder());
        // A 404 reports failed with code -102 and then done, so done is logged after a failure
        // too.
        assertEquals("[failed:-102, done]", run(task).events.toString());
    }
}
