/*
 * Stand-in for the backend's live message server (the WebSocket side MessageService connects to):
 * a WebSocket server on 127.0.0.1:18081. A client connects to /ws/<subject>/<subject>... and gets
 * every text published on those subjects, published either by POST /publish/<subject> on the
 * HTTP side (body = the text, reply = how many clients got it) or by a client's own text frame,
 * which goes out on each subject of its path to the other clients.
 */
package stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class MessageRelay extends WebSocketServer {
    static final int WS_PORT = 18081;

    private static MessageRelay running;

    private final CountDownLatch started = new CountDownLatch(1);

    private volatile Exception startFailure;

    private MessageRelay() {
        super(new InetSocketAddress("127.0.0.1", WS_PORT));
        setReuseAddr(true);
    }

    /** Starts the WebSocket side and registers POST /publish/<subject> on the HTTP side. */
    static void start(StubServer server) throws IOException {
        MessageRelay relay = new MessageRelay();
        relay.start();
        try {
            if (!relay.started.await(10, TimeUnit.SECONDS) || relay.startFailure != null) {
                throw new IOException("WebSocket port " + WS_PORT + " not bound", relay.startFailure);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        running = relay;
        server.handle("/publish/", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            String subject = exchange.getRequestURI().getPath().substring("/publish/".length());
            int count = relay.publish(subject, new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), null);
            byte[] reply = String.valueOf(count).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
    }

    /** Closes every client connection (they see the server go away) and frees the port. */
    static void stopRunning() {
        MessageRelay relay = running;
        running = null;
        if (relay != null) {
            try {
                relay.stop(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Sends text to every client subscribed to one of the subjects, except from; returns how many. */
    private int publish(Collection<String> subjects, String text, WebSocket from) {
        int count = 0;
        for (WebSocket conn : getConnections()) {
            List<String> subscribed = conn.getAttachment();
            if (conn != from && conn.isOpen() && subscribed != null && !Collections.disjoint(subscribed, subjects)) {
                conn.send(text);
                count++;
            }
        }
        return count;
    }

    private int publish(String subject, String text, WebSocket from) {
        return publish(Collections.singleton(subject), text, from);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (!path.startsWith("/ws/")) {
            conn.close(1008, "path must be /ws/<subject>/...");
            return;
        }
        List<String> subjects = new ArrayList<>();
        for (String subject : path.substring("/ws/".length()).split("/")) {
            if (!subject.isEmpty()) {
                subjects.add(subject);
            }
        }
        conn.setAttachment(subjects);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        List<String> subjects = conn.getAttachment();
        if (subjects != null) {
            publish(subjects, message, conn);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // the server itself failed (e.g. port taken)
            startFailure = ex;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
