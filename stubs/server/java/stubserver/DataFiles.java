/*
 * Stand-in for the backend's data store (the files behind cbframework/data/): reads the plain
 * files under stubs/server/files/cbframework/data and serves them as the client checks them
 * (CBResourceFile): data + version + signature (RSA with the private key over the SHA-1 of what
 * precedes it); in text files the version and signature sit base64-coded in a trailing comment.
 * Pages (*.html) are served 3DES-encrypted with the html key under the hashed names the client
 * computes; resource.json lists every other file but the menu with its hash.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

class DataFiles {
    static final String MANIFEST = "resource.json";
    static final String MENU = "menu.xml";

    private final File data;
    private final PrivateKey privateKey;
    private final byte[] htmlKey;
    private final String dataVersion;

    DataFiles(File dir) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, "server.properties"))) {
            properties.load(in);
        }
        try {
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                    Base64.getDecoder().decode(properties.getProperty("rsa_private_key"))));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        htmlKey = Base64.getDecoder().decode(properties.getProperty("html_key"));
        dataVersion = properties.getProperty("data_version");
        data = new File(dir, "data");
    }

    /** What GET cbframework/data/{@code path} answers, or null when there is no such file. */
    byte[] get(String path) throws IOException {
        if (MANIFEST.equals(path)) {
            return signed(MANIFEST, manifest().toString().getBytes(StandardCharsets.UTF_8), dataVersion);
        }
        File file = new File(data, path);
        if (file.isFile() && !path.endsWith(".html")) {
            return signed(path, read(file), dataVersion);
        }
        for (String page : files(true)) {
            if (hashedName(page).equals(path)) {
                String version = menuVersions().getOrDefault("html|" + page, dataVersion);
                return signed(path, encrypt(read(new File(data, page))), version);
            }
        }
        return null;
    }

    /** The SHA-1 (lower-case hex) of the menu as served. */
    String menuHash() throws IOException {
        return hex(sha1(get(MENU)));
    }

    /** Bind-key seed for a client version: fixed per client version and html key. */
    String bindKeySeed(String clientVersion) {
        return hex(sha1(concat(clientVersion.getBytes(StandardCharsets.UTF_8), htmlKey)));
    }

    /** {"version":..., "files":{path: hash of data + version}} over every file but pages and the menu. */
    private JSONObject manifest() throws IOException {
        try {
            JSONObject files = new JSONObject();
            for (String path : files(false)) {
                files.put(path, hex(sha1(body(path, read(new File(data, path)), dataVersion))));
            }
            return new JSONObject().put("version", dataVersion).put("files", files);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Relative paths under data/ of the pages, or of all other files but the menu. */
    private List<String> files(boolean pages) throws IOException {
        List<String> list = new ArrayList<>();
        try (Stream<Path> paths = Files.walk(data.toPath())) {
            paths.filter(Files::isRegularFile).forEach(p -> {
                String path = data.toPath().relativize(p).toString().replace(File.separatorChar, '/');
                boolean page = path.endsWith(".html");
                if (pages ? page : !page && !MENU.equals(path)) {
                    list.add(path);
                }
            });
        }
        return list;
    }

    /** url -> version of every menu entry of the menu. */
    private Map<String, String> menuVersions() throws IOException {
        Map<String, String> versions = new HashMap<>();
        try {
            NodeList menus = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(data, MENU)).getElementsByTagName("menu");
            for (int i = 0; i < menus.getLength(); i++) {
                Element menu = (Element) menus.item(i);
                versions.put(menu.getAttribute("url"), menu.getAttribute("version"));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        return versions;
    }

    /** dir/ + hex(SHA-1(file name + html key)), as the client names a page. */
    private String hashedName(String page) {
        int slash = page.lastIndexOf('/');
        byte[] name = page.substring(slash + 1).getBytes(StandardCharsets.UTF_8);
        byte[] salted = new byte[name.length + htmlKey.length];
        System.arraycopy(name, 0, salted, 0, name.length);
        System.arraycopy(htmlKey, 0, salted, name.length, htmlKey.length);
        return page.substring(0, slash + 1) + hex(sha1(salted));
    }

    private byte[] encrypt(byte[] page) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(htmlKey, "DESede"));
            return cipher.doFinal(page);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Comment prefix and postfix of a text file, or null for a binary one. */
    private static String[] comment(String name) {
        if (name.endsWith(".js")) {
            return new String[] {"//", ""};
        } else if (name.endsWith(".json") || name.endsWith(".css")) {
            return new String[] {"/*", "*/"};
        } else if (name.endsWith(".xml")) {
            return new String[] {"<!--", "-->"};
        }
        return null;
    }

    /** The signed part: data + version (6 bytes), or in text files data + prefix + base64(version). */
    private static byte[] body(String name, byte[] content, String version) {
        String[] parts = version.split("\\.");
        byte[] code = new byte[6];
        for (int i = 0; i < code.length; i++) {
            code[i] = (byte) Integer.parseInt(parts[i]);
        }
        String[] comment = comment(name);
        byte[] tail = comment == null ? code
                : (comment[0] + Base64.getEncoder().encodeToString(code)).getBytes(StandardCharsets.US_ASCII);
        return concat(content, tail);
    }

    private byte[] signed(String name, byte[] content, String version) throws IOException {
        byte[] body = body(name, content, version);
        byte[] signature;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);
            signature = cipher.doFinal(sha1(body));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        String[] comment = comment(name);
        if (comment == null) {
            return concat(body, signature);
        }
        return concat(body, (Base64.getEncoder().encodeToString(signature) + comment[1]).getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static byte[] read(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    static byte[] sha1(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
