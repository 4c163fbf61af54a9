/*
 * Stand-in for the app's backend (not to be had here): a small HTTP server on
 * 127.0.0.1 that computes every answer from its own files under stubs/server/files
 * and from the request. Run alone: see README ("Start").
 */
package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int HTTP_PORT = 18080;

    /** Folder with the server's plain files (pages, menu, data). */
    public static File filesDir() {
        return new File(System.getProperty("stubserver.files", "stubs/server/files"));
    }

    private final HttpServer http;

    private StubServer(HttpServer http) {
        this.http = http;
    }

    public static StubServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        StubServer server = new StubServer(http);
        // each part of the backend registers its contexts here
        FrameworkBackend.register(server); // cbframework.do, cbframework/data/, other business POSTs
        MessageRelay.start(server); // WebSocket relay on 127.0.0.1:18081, POST /publish/<subject>
        ChartRates.register(server); // GET /chart/getGZipRateRange, /chart/getLastRateRange (K-line data)
        http.start();
        return server;
    }

    void handle(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    public void stop() {
        MessageRelay.stopRunning();
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on http://127.0.0.1:" + HTTP_PORT + "/");
    }
}
