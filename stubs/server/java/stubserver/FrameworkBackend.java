/*
 * Stand-in for the backend's framework and business services (see StubServer). A business
 * request is a POST whose body is the business JSON (UTF-8); the reply body is the business JSON;
 * the session is the JSESSIONID cookie.
 *   POST /cbframework.do?act=handshake   opens a session: {"RETCODE":"AAAAAAA","SESSIONSTATE":4,"BINDKEY":seed}
 *   POST /cbframework.do?act=logout      closes the session
 *   POST /cbframework.do?act=menucheck   {"hash"} -> {"needUpdate":1|0} against the SHA-1 of the served menu
 *   GET  /cbframework/data/<path>        the data files (DataFiles)
 *   POST any other path                  the request business echoed with RETCODE AAAAAAA, or an
 *                                        error business when the session is missing
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class FrameworkBackend {
    static final String SUCCESS = "AAAAAAA";
    private static final String DATA = "/cbframework/data/";

    private final DataFiles files;

    /** session id -> session state (4 not logged in) */
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();

    private FrameworkBackend(DataFiles files) {
        this.files = files;
    }

    static void register(StubServer server) throws IOException {
        FrameworkBackend backend = new FrameworkBackend(new DataFiles(new File(StubServer.filesDir(), "cbframework")));
        server.handle("/cbframework.do", backend::framework);
        server.handle(DATA, backend::data);
        server.handle("/", backend::business);
    }

    private void framework(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String act = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("act=")) {
                act = pair.substring(4);
            }
        }
        try {
            JSONObject request = readBusiness(exchange);
            switch (act) {
            case "handshake": {
                String clientVersion = request.optString("CLIENTVERSION");
                if (clientVersion.isEmpty()) {
                    reply(exchange, error("EHS0001", "CLIENTVERSION missing"));
                    return;
                }
                String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                sessions.put(id, 4);
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
                reply(exchange, new JSONObject().put("RETCODE", SUCCESS).put("SESSIONSTATE", sessions.get(id))
                        .put("BINDKEY", files.bindKeySeed(clientVersion)));
                return;
            }
            case "logout":
                sessions.remove(String.valueOf(session(exchange)));
                reply(exchange, new JSONObject().put("RETCODE", SUCCESS));
                return;
            case "menucheck":
                int needUpdate = files.menuHash().equals(request.optString("hash")) ? 0 : 1;
                reply(exchange, new JSONObject().put("RETCODE", SUCCESS).put("needUpdate", needUpdate));
                return;
            default:
                echo(exchange, request);
            }
        } catch (JSONException e) {
            reply(exchange, error("EJS0001", "business is not a JSON object"));
        }
    }

    private void business(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 404, new byte[0]);
            return;
        }
        try {
            echo(exchange, readBusiness(exchange));
        } catch (JSONException e) {
            reply(exchange, error("EJS0001", "business is not a JSON object"));
        }
    }

    private void echo(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        if (!sessions.containsKey(String.valueOf(session(exchange)))) {
            reply(exchange, error("ESS0001", "session missing or ended"));
            return;
        }
        reply(exchange, request.put("RETCODE", SUCCESS));
    }

    private void data(HttpExchange exchange) throws IOException {
        byte[] body = files.get(exchange.getRequestURI().getPath().substring(DATA.length()));
        send(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
    }

    private static String session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
            if (cookie.trim().startsWith("JSESSIONID=")) {
                return cookie.trim().substring("JSESSIONID=".length());
            }
        }
        return null;
    }

    private static JSONObject readBusiness(HttpExchange exchange) throws IOException, JSONException {
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(readAll(in), StandardCharsets.UTF_8).trim();
            return new JSONObject(body.isEmpty() ? "{}" : body);
        }
    }

    private static JSONObject error(String code, String message) throws IOException {
        try {
            return new JSONObject().put("RETCODE", code).put("RETMSG", message);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void reply(HttpExchange exchange, JSONObject business) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        send(exchange, 200, business.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
