/*
 * Stand-in for the backend's K-line data service: GET /chart/getGZipRateRange?type=<code>&available=<decimals>
 * answers every row of that chart type in files/chart/kline.txt but the newest, and
 * /chart/getLastRateRange the newest LAST_COUNT rows, encoded as the app's ChartDataFunc decodes
 * them: gzip of a 4-byte big-endian record count, then per record 4 unread bytes, a 4-byte bit count
 * and the Huffman-coded text packed most significant bit first. The text of record 0 is
 * "basePrice#0#open#close#low#high#yyyyMMddHHmmss", that of the others
 * "open#close#low#high#<n>d<n>h<n>m<n>s" (time since record 0); prices are integers in units of
 * 10^-available, less basePrice. An unknown type answers 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

class ChartRates {
    static final String FULL = "/chart/getGZipRateRange";
    static final String LAST = "/chart/getLastRateRange";
    static final int LAST_COUNT = 3;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** The app's prefix code (symbol, bits), as its HuffmanDecoder reads it. */
    private static final String CODE_TABLE = "l1010101 i1010100 g1000101 a1000100 y110001 z110000 "
            + "j101011 e100011 o100001 q100000 x011111 811111 p011110 511110 w011101 111101 k011100 "
            + "211100 c011011 411011 r011010 311010 v011001 #11001 u011000 n010111 $10111 t010110 "
            + "h10110 f010101 b010100 s10100 m10011 d10010 -0100 00011 60010 70001 90000";

    private static final Map<Character, String> CODES = new HashMap<>();

    static {
        for (String pair : CODE_TABLE.split(" ")) {
            CODES.put(pair.charAt(0), pair.substring(1));
        }
    }

    static void register(StubServer server) {
        server.handle("/chart/", ChartRates::serve);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            List<String[]> rows = rows(query.get("type"));
            if (rows.isEmpty() || !(FULL.equals(path) || LAST.equals(path))) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (FULL.equals(path)) {
                rows = rows.subList(0, rows.size() - 1);
            } else {
                rows = rows.subList(Math.max(0, rows.size() - LAST_COUNT), rows.size());
            }
            int available = 2;
            try {
                available = Integer.parseInt(query.get("available"));
            } catch (NumberFormatException e) {
                // the app's default
            }
            byte[] body = encode(rows, available);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    result.put(kv[0], kv[1]);
                }
            }
        }
        return result;
    }

    /** Rows of one type: time, open, close, low, high. */
    private static List<String[]> rows(String type) throws IOException {
        List<String[]> rows = new ArrayList<>();
        File file = new File(StubServer.filesDir(), "chart/kline.txt");
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\|");
            if (!line.startsWith("#") && fields.length == 6 && fields[0].equals(type)) {
                rows.add(new String[] {fields[1], fields[2], fields[3], fields[4], fields[5]});
            }
        }
        return rows;
    }

    static byte[] encode(List<String[]> rows, int available) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            out.writeInt(rows.size());
            long base = 0;
            LocalDateTime baseTime = null;
            for (String[] row : rows) {
                LocalDateTime time = LocalDateTime.parse(row[0], TIME);
                boolean first = baseTime == null;
                StringBuilder text = new StringBuilder();
                if (first) {
                    base = scaled(row[1], available);
                    baseTime = time;
                    text.append(base).append("#0#");
                }
                for (int i = 1; i <= 4; i++) {
                    text.append(scaled(row[i], available) - base).append(i < 4 ? "#" : "");
                }
                text.append('#').append(first ? row[0] : offset(Duration.between(baseTime, time)));
                writeRecord(out, text.toString());
            }
        }
        return bytes.toByteArray();
    }

    private static long scaled(String price, int available) {
        return new BigDecimal(price).movePointRight(available).setScale(0, RoundingMode.HALF_UP).longValueExact();
    }

    private static String offset(Duration d) {
        long s = d.getSeconds();
        String text = (s / 86400 > 0 ? s / 86400 + "d" : "") + (s / 3600 % 24 > 0 ? s / 3600 % 24 + "h" : "")
                + (s / 60 % 60 > 0 ? s / 60 % 60 + "m" : "") + (s % 60 > 0 ? s % 60 + "s" : "");
        return text.isEmpty() ? "0s" : text;
    }

    private static void writeRecord(DataOutputStream out, String text) throws IOException {
        StringBuilder bits = new StringBuilder();
        for (char c : text.toCharArray()) {
            bits.append(CODES.get(c));
        }
        byte[] packed = new byte[(bits.length() + 7) / 8];
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') {
                packed[i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        out.writeInt(0); // not read by the app
        out.writeInt(bits.length());
        out.write(packed);
    }
}
